/*
 * Mapped superclass holding the columns of a monitored query row: identity key, status, timings,
 * user and database, planner, text and plan in plain and compressed form, session identifiers and
 * tags. Only getters exist, and the @Id on a field gives Hibernate field access, so values are
 * filled in by Hibernate rather than through setters.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import io.arenadata.adcc.common.enums.PlannerType;
import io.arenadata.adcc.querydb.type.EnumToStringType;
import io.arenadata.adcc.querydb.type.TagType;
import io.arenadata.adcc.ui.domains.query.dao.type.QueryPlannerType;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;
import java.util.Map;

import lombok.Getter;

import org.hibernate.annotations.ColumnTransformer;
import org.hibernate.annotations.Type;

@Getter
@MappedSuperclass
public abstract class AbstractQueryEntity {

    /**
     * Generated by a database identity column on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "queryid")
    private Long queryId;

    private String label;

    /**
     * Read through a status::text cast so the database value arrives as text and is held as a
     * String via EnumToStringType.
     */
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "status::text")
    private String status;

    private int pid;

    private Timestamp submitted;

    @Column(name = "run_at")
    private Timestamp runAt;

    @Column(name = "finish_at")
    private Timestamp finishAt;

    private String username;

    private String database;

    @Column(name = "resource_group")
    private String resourceGroup;

    /**
     * Column value converted to the PlannerType enum by QueryPlannerType.
     */
    @Type(QueryPlannerType.class)
    private PlannerType planner;

    @Column(name = "querytext")
    private String queryText;

    @Column(name = "plantext")
    private String planText;

    private String blocked;

    @Column(name = "root_node")
    private Integer rootNode;

    @Column(name = "cluster")
    private Integer cluster;

    @Column(name = "queued_time")
    private Long queuedTime;

    @Column(name = "run_time")
    private Long runTime;

    /**
     * Compressed bytes kept alongside the plain querytext column; the entity does no decompression
     * itself.
     */
    @Column(name = "querytext_c")
    private byte[] queryTextCompressed;

    @Column(name = "plantext_c")
    private byte[] planTextCompressed;

    @Column(name = "backend_id")
    private Integer backendId;

    @Column(name = "lxid")
    private Integer lxid;

    @Column(name = "tm_id")
    private Integer tmId;

    @Column(name = "ccnt")
    private Integer ccnt;

    @Column(name = "session_id")
    private Integer sessionId;

    @Column(name = "sql_id")
    private Long sqlId;

    /**
     * Key and value tags converted by TagType.
     */
    @Type(TagType.class)
    private Map<String, String> tags;
}
