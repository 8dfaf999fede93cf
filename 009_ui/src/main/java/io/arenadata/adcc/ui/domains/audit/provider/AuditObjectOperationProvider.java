/*
 * Resolves the database id for each audit object operation constant. At construction it loads
 * every object-operation row and checks that the rows and the enum describe the same object and
 * operation type pairs. It throws if they differ, which stops startup when the schema and the
 * application disagree. Each row is then turned back into its constant through a static index,
 * giving a constant-to-id map that lookups read without touching the database again.
 */
package io.arenadata.adcc.ui.domains.audit.provider;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;
import static java.util.stream.Collectors.toUnmodifiableSet;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationObjectType;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationType;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditObjectOperationEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class AuditObjectOperationProvider {
    /**
     * This is a static three-level index of application type, then object type, then operation
     * type, leading to the constant. toMap throws IllegalStateException when the class loads if
     * two constants share all three types.
     */
    private static final Map<AuditOperationApplicationType, Map<AuditOperationObjectType, Map<AuditOperationType, AuditObjectOperation>>> auditOperationTypeMap =
            Arrays.stream(AuditObjectOperation.values())
            .collect(groupingBy(AuditObjectOperation::getApplicationType,
                            groupingBy(AuditObjectOperation::getObjectType,
                            toMap(AuditObjectOperation::getOperationType, Function.identity()))));

    /**
     * Maps each constant to its row id. It is filled once in the constructor and never changed
     * after that.
     */
    private final Map<AuditObjectOperation, Integer> map;

    public AuditObjectOperationProvider(final AuditOperationDao auditOperationDao) {
        final var entities = auditOperationDao.getObjectOperationAll();
        verify(entities);
        // Each row is mapped to its constant through getAuditOperation. toMap throws if two rows
        // resolve to the same constant.
        this.map = auditOperationDao.getObjectOperationAll().stream()
                    .collect(
                            Collectors.toMap(this::getAuditOperation, AuditObjectOperationEntity::getId)
                    );
    }

    /**
     * The Integer is unboxed here, so a constant with no mapped row throws NullPointerException.
     */
    public int getId(final AuditObjectOperation auditObjectOperation) {
        return map.get(auditObjectOperation);
    }

    private void verify(final Collection<AuditObjectOperationEntity> entities) {
        // The key is "objectType:operationType" and leaves out the application type. The check
        // therefore compares only those two parts, and duplicate pairs collapse into a single
        // entry.
        final Collection<String> databaseObjectOperations = entities.stream()
                .map(value -> value.getObjectType() + ":" + value.getOperationType())
                .collect(toUnmodifiableSet());

        final Collection<String> objectOperations = Arrays.stream(AuditObjectOperation.values())
                .map(value -> value.getObjectType() + ":" + value.getOperationType())
                .collect(toSet());

        // The sets are compared in both directions. Sorting gives a stable, readable list of
        // missing keys for each side.
        final String missingDatabaseObjectOperations = objectOperations.stream()
                .filter(value -> !databaseObjectOperations.contains(value))
                .sorted()
                .collect(joining(", "));
        final String missingObjectOperations = databaseObjectOperations.stream()
                .filter(value -> !objectOperations.contains(value))
                .sorted()
                .collect(joining(", "));

        final Collection<String> errors = new ArrayList<>();
        if (!missingDatabaseObjectOperations.isEmpty()) {
            errors.add("Missing audit object operations in database: [" + missingDatabaseObjectOperations + "]");
        }
        if (!missingObjectOperations.isEmpty()) {
            errors.add("Missing audit object operations in enum: [" + missingObjectOperations + "]");
        }

        // Both problems are reported in one exception, for example database-missing keys on one
        // line and enum-missing keys on the next.
        if (!errors.isEmpty()) {
            throw new IllegalStateException(
                    "Audit: database state does not match with application version: \n "
                            + String.join(" \n ", errors)
            );
        }
    }

    /**
     * A row's application type must exist in the index, and its type strings must name enum
     * constants. If not, the chained get fails with NullPointerException, or valueOf throws
     * IllegalArgumentException.
     */
    private AuditObjectOperation getAuditOperation(final AuditObjectOperationEntity entity) {
        return auditOperationTypeMap.get(entity.getApplicationType())
                .get(AuditOperationObjectType.valueOf(entity.getObjectType())).get(AuditOperationType.valueOf(entity.getOperationType()));
    }
}
