/*
 * Shared JPA mapping of the transaction columns used by both TransactionEntity and
 * TransactionEntityWithMetrics. Because @Id sits on a field, the provider fills fields directly,
 * so the class offers getters and no setters. Fields without @Column map to columns named like the
 * field (username, database, cluster). status and tags need custom Hibernate types to convert from
 * their database forms.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import io.arenadata.adcc.querydb.type.EnumToStringType;
import io.arenadata.adcc.querydb.type.TagType;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;
import java.util.Map;

import org.hibernate.annotations.ColumnTransformer;
import org.hibernate.annotations.Type;

@MappedSuperclass
public abstract class AbstractTransactionEntity {
    /**
     * Mapped to txn_id; the sequence generator would only act on insert, and here the id is also
     * the column that TransactionEntityWithMetrics joins on.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "txn_id")
    private Long transactionId;

    @Column(name = "backend_id")
    private Integer backendId;

    @Column(name = "lxid")
    private Integer lxid;

    /**
     * The column is cast to text in SQL on read, and EnumToStringType maps it to a plain String,
     * so callers compare status names rather than enum constants.
     */
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "status::text")
    private String status;

    @Column(name = "pid")
    private Integer pid;

    @Column(name = "start_time")
    private Timestamp startTime;

    @Column(name = "end_time")
    private Timestamp endTime;

    private String username;

    private String database;

    @Column(name = "resource_group")
    private String resourceGroup;

    @Column(name = "tm_id")
    private Integer tmId;

    @Column(name = "session_id")
    private Integer sessionId;

    private Integer cluster;

    /**
     * TagType turns the tags column into a String-to-String map; its exact storage format is
     * defined by that type.
     */
    @Type(TagType.class)
    private Map<String, String> tags;

    public Long getTransactionId() {
        return transactionId;
    }

    public Integer getBackendId() {
        return backendId;
    }

    public Integer getLxid() {
        return lxid;
    }

    public String getStatus() {
        return status;
    }

    public Integer getPid() {
        return pid;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public String getUsername() {
        return username;
    }

    public String getDatabase() {
        return database;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public Integer getTmId() {
        return tmId;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public Integer getCluster() {
        return cluster;
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
