/*
 * Hibernate value type that stores an AuditOperationApplicationType by its constant name and turns
 * a stored name back into the constant; AuditObjectOperationEntity uses it for its
 * application_type column.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;
import io.arenadata.adcc.querydb.type.AbstractValuedEnumType;

public class AuditObjectOperationApplicationType
        extends AbstractValuedEnumType<AuditOperationApplicationType> {

    @Override
    public String getValue(AuditOperationApplicationType obj) {
        return obj.name();
    }

    @Override
    public AuditOperationApplicationType parseValue(String val) {
        // A null column gives a null field, while a name with no matching constant makes valueOf
        // throw IllegalArgumentException.
        if (val == null) {
            return null;
        }
        return AuditOperationApplicationType.valueOf(val);
    }

    public Class<AuditOperationApplicationType> returnedClass() {
        return AuditOperationApplicationType.class;
    }
}
