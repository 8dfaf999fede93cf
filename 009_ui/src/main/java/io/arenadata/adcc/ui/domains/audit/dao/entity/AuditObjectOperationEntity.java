/*
 * Maps one row of audit_object_operation, a catalogue that pairs an application type with an
 * object type and an operation type. AuditOperationEntity points to a row here through
 * object_operation_id, and AuditOperationDaoImpl.getObjectOperationAll loads every row.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.hibernate.annotations.Type;

@Table(name = "audit_object_operation")
@Entity
public class AuditObjectOperationEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column
    private Integer id;

    /**
     * Converted by AuditObjectOperationApplicationType, so the column holds the enum constant's
     * name exactly as name() returns it, and reading a name with no matching constant fails.
     */
    @Column(name = "application_type")
    @Type(AuditObjectOperationApplicationType.class)
    private AuditOperationApplicationType applicationType;

    @Column(name = "object_type")
    private String objectType;

    @Column(name = "operation_type")
    private String operationType;

    public Integer getId() {
        return id;
    }

    public AuditOperationApplicationType getApplicationType() {
        return applicationType;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getOperationType() {
        return operationType;
    }
}
