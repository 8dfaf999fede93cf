/*
 * Abstract JPA root of the session snapshot entities. With table-per-class inheritance it has no
 * table of its own, and each concrete subclass maps the same columns onto its own table. Rows are
 * keyed by cluster and session id through the Key id class. Two columns use custom Hibernate
 * types: one for the session state enum and one for the tags map.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.type.ClusterSessionStateEnumType;
import io.arenadata.adcc.querydb.type.TagType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

import lombok.Data;

import org.hibernate.annotations.Type;

/**
 * A session snapshot row of a cluster. Each storage version keeps its rows in its own table (one
 * subclass each); queries on this class read the tables of all versions.
 */
@Data
@Entity
@IdClass(ClusterSessionEntity.Key.class)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class ClusterSessionEntity {
    @Id
    @Column(name = "cluster_id")
    private int clusterId;
    @Id
    @Column(name = "session_id")
    private int sessionId;
    @Type(ClusterSessionStateEnumType.class)
    @Column(name = "session_state")
    private ClusterSessionState state;
    @Column(name = "username")
    private String username;
    @Column(name = "database")
    private String database;
    @Column(name = "session_start")
    private Timestamp sessionStart;
    @Column(name = "idle_time")
    private Integer idleTime;
    @Column(name = "query_text")
    private String queryText;
    @Column(name = "application_name")
    private String applicationName;
    @Type(TagType.class)
    @Column(name = "tags")
    private Map<String, String> tags;
    @Column(name = "resource_group")
    private String resourceGroup;

    /**
     * A session is identified by its cluster and session id.
     */
    @Data
    public static class Key implements Serializable {
        private int clusterId;
        private int sessionId;
    }
}
