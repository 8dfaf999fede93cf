/*
 * Maps one audit_operation row, which records a change to a named object together with the
 * username, host, session, forwarded-for header and a JSON diff. AuditOperationDaoImpl inserts
 * rows through the named native query AuditOperation.create and reads them through criteria
 * queries, and the entity offers only getters. The kind of operation is not stored inline: it is
 * kept as object_operation_id, which the read side resolves into an AuditObjectOperationEntity.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import io.arenadata.adcc.querydb.type.EnumToStringType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.NamedNativeQuery;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import org.hibernate.annotations.ColumnTransformer;
import org.hibernate.annotations.Type;

/**
 * The result is passed as a constant name and cast to the audit_operation_result enum, and diffs
 * arrives as a JSON string cast to json, so the database rejects a string that is not valid JSON.
 * The parameter names are bound by both create methods in AuditOperationDaoImpl and must stay in
 * step with them.
 */
@NamedNativeQuery(name = "AuditOperation.create",
        query = "INSERT INTO {h-schema}audit_operation (object_name, object_operation_id," +
                " operation_result, operation_time, username, hostName, diffs, session," +
                " x_forwarded_for) VALUES (" +
                ":objectName, :object_operation_id," +
                " CAST(:operationResult AS adcc.audit_operation_result)," +
                " :operationTime, :username, :hostName," +
                " CAST(:diffs AS json)," +
                " :session, :xForwardedFor"
                + ")")
@Table(name = "audit_operation")
@Entity
public class AuditOperationEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column
    private Long id;

    @Column(name = "object_name")
    private String objectName;

    /**
     * The join column is neither insertable nor updatable, so this association is only read; the
     * id is written as the object_operation_id parameter of the native insert.
     */
    @OneToOne
    @JoinColumn(name = "object_operation_id", referencedColumnName = "id", insertable = false, updatable = false)
    private AuditObjectOperationEntity objectOperation;

    @Type(EnumToStringType.class)
    @Column(name = "operation_result")
    @ColumnTransformer(read = "operation_result::text")
    private String operationResult;

    @Column(name = "operation_time")
    private Timestamp operationTime;

    @Column(name = "username")
    private String username;

    @Column(name = "hostname")
    private String hostName;

    @Column(name = "x_forwarded_for")
    private String xForwardedFor;

    @Column(name = "diffs")
    private String diffs;

    private String session;

    public Long getId() {
        return id;
    }

    public String getObjectName() {
        return objectName;
    }

    public AuditObjectOperationEntity getObjectOperation() {
        return objectOperation;
    }

    public String getOperationResult() {
        return operationResult;
    }

    public Timestamp getOperationTime() {
        return operationTime;
    }

    public String getUsername() {
        return username;
    }

    public String getHostName() {
        return hostName;
    }

    public String getXForwardedFor() {
        return xForwardedFor;
    }

    public String getDiffs() {
        return diffs;
    }

    public String getSession() {
        return session;
    }
}
