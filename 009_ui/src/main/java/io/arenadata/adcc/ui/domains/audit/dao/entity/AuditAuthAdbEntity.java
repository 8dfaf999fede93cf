/*
 * Read-only JPA mapping of one row of audit_auth_adb, keyed by auth_id.
 * AuditAuthDaoImpl.getAuthAdbDetails loads it by primary key, and since the class has only
 * getters, its fields are set by the persistence provider and never changed here.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "audit_auth_adb")
public class AuditAuthAdbEntity {

    @Id
    @Column(name = "auth_id")
    private Integer authId;
    private String  pid;
    private String  database;
    private Integer port;
    private String  segment;
    private Integer transaction;
    /**
     * Held as a String while the other counters are Integer, so callers must parse it themselves
     * if they need a number.
     */
    @Column(name = "cmd_count")
    private String  cmdCount;
    private Integer cluster;

    public Integer getAuthId() {
        return authId;
    }

    public String getPid() {
        return pid;
    }

    public String getDatabase() {
        return database;
    }

    public Integer getPort() {
        return port;
    }

    public String getSegment() {
        return segment;
    }

    public Integer getTransaction() {
        return transaction;
    }

    public String getCmdCount() {
        return cmdCount;
    }

    public Integer getCluster() {
        return cluster;
    }
}
