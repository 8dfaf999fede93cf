/*
 * Builds the search filter for operation audit records from the criteria DTO. Plain string
 * criteria become predicates on the root entity, and empty strings are ignored. Criteria that live
 * on the related object operation are added only after a left join, and that join is created only
 * when such a criterion, or a sort on it, needs it. The resulting list is produced when the
 * provider is called with a criteria builder and a root.
 */
package io.arenadata.adcc.ui.domains.audit.factory;

import static io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils.getILikePredicate;
import static io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils.getTimePredicate;
import static java.util.function.Predicate.not;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditOperationEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationCriteriaDto;

import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class AuditOperationCriteriaPredicateFactory
    implements CriteriaPredicateFactory<AuditOperationCriteriaDto, AuditOperationEntity> {
    @Override
    public PredicateProvider<AuditOperationEntity> create(final AuditOperationCriteriaDto criteriaDto) {
        // The predicates are built fresh on each call. Each call creates its own list, and may
        // create a new join.
        return (criteriaBuilder, root) -> {
            final var predicates = new ArrayList<Predicate>();

            Optional.ofNullable(criteriaDto.getObjectName())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(getILikePredicate(criteriaBuilder, root.get("objectName"), value)));

            // The operation result and the session below must match exactly. Object name, username
            // and host name use a case-insensitive like instead.
            Optional.ofNullable(criteriaDto.getOperationResult())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("operationResult"), value)));

            Optional.ofNullable(criteriaDto.getUsername())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(getILikePredicate(criteriaBuilder, root.get("username"), value)));

            Optional.ofNullable(criteriaDto.getHostName())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(getILikePredicate(criteriaBuilder, root.get("hostName"), value)));

            Optional.ofNullable(criteriaDto.getSession())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("session"), value)));

            // The time predicate applies to operationTime. The helper adds it only when the range
            // yields one.
            getTimePredicate(criteriaBuilder, root.get("operationTime"), criteriaDto.getOperationTimeRange())
                    .ifPresent(predicates::add);

            // join the object operation only when filtering or sorting by its columns
            if (
                Optional.ofNullable(criteriaDto.getObjectType()).filter(not(String::isEmpty)).isPresent()
                    || Optional.ofNullable(criteriaDto.getOperationType()).filter(not(String::isEmpty)).isPresent()
                    || Optional.ofNullable(criteriaDto.getApplicationType()).filter(not(String::isEmpty)).isPresent()
                    || Optional.ofNullable(criteriaDto.getSortColumn())
                            .filter(column -> column.contains(".objectOperation"))
                            .isPresent()
            ) {
                // A LEFT join keeps operations that have no object operation. A join triggered
                // only by sorting therefore does not drop any rows.
                final var objectOperation = root.join("objectOperation", JoinType.LEFT);
                // The ON condition restates the foreign-key equality between the joined row and
                // the root's association.
                objectOperation.on(criteriaBuilder.and(criteriaBuilder.equal(objectOperation.get("id"), root.get("objectOperation").get("id"))));

                // The three checks below repeat the guards in the if condition. Only the criteria
                // that are actually set add predicates, even though the join is shared.
                Optional.ofNullable(criteriaDto.getObjectType())
                        .filter(not(String::isEmpty))
                        .ifPresent(value -> predicates.add(criteriaBuilder.equal(objectOperation.get("objectType"), value)));

                Optional.ofNullable(criteriaDto.getOperationType())
                        .filter(not(String::isEmpty))
                        .ifPresent(value -> predicates.add(criteriaBuilder.equal(objectOperation.get("operationType"), value)));

                // The application type string is converted with valueOf. A value that names no
                // constant throws IllegalArgumentException while the query is being built.
                Optional.ofNullable(criteriaDto.getApplicationType())
                        .filter(not(String::isEmpty))
                        .ifPresent(value -> predicates.add(criteriaBuilder.equal(objectOperation.get("applicationType"), AuditOperationApplicationType.valueOf(value))));
            }

            // This list may be empty. That happens when no criterion is set, or when the join was
            // triggered by the sort column alone.
            return predicates;
        };
    }
}
