/*
 * Flat query view for the UI with two groups of fields: identity and origin fields fixed at
 * construction, and status, timing, planner, grouping, tag and comment fields that setters may
 * change afterwards. Subclasses build on it through the copy constructor, which takes every field
 * from another instance, so a caller can fill one instance and then wrap it with extra data. The
 * public constructor takes all eighteen fields in declaration order.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;

import java.sql.Timestamp;
import java.util.Map;

public class QueryUIDto {
    /**
     * Final fields, set once by either constructor and never changed.
     */
    private final Long id;
    private final String label;
    private final String queryText;
    private final String username;
    private final ClusterName cluster;
    private final Integer sessionId;
    private final String database;
    private final Timestamp submitted;
    private final int pid;
    /**
     * Mutable from here on; each field below has a setter so a built instance can be adjusted.
     */
    private String status;
    private String planner;
    private String resourceGroup;
    private Timestamp runAt;
    private Timestamp finishAt;
    private Long runTime;
    private String sqlId;
    private Map<String, String> tags;
    private String comment;

    /**
     * Shallow copy: the tags map and the Timestamp objects are shared with the source, so mutating
     * either instance's map or a Timestamp in place affects both.
     */
    protected QueryUIDto(QueryUIDto dto) {
        // Only id and comment read the source's fields directly; the rest go through getters.
        this.id = dto.id;
        this.label = dto.getLabel();
        this.queryText = dto.getQueryText();
        this.username = dto.getUsername();
        this.cluster = dto.getCluster();
        this.sessionId = dto.getSessionId();
        this.database = dto.getDatabase();
        this.resourceGroup = dto.getResourceGroup();
        this.submitted = dto.getSubmitted();
        this.pid = dto.getPid();
        this.status = dto.getStatus();
        this.planner = dto.getPlanner();
        this.runAt = dto.getRunAt();
        this.finishAt = dto.getFinishAt();
        // Goes through the getter, so a source whose class overrides getRunTime passes its
        // overridden value into the copy instead of the stored field.
        this.runTime = dto.getRunTime();
        this.sqlId = dto.getSqlId();
        this.tags = dto.getTags();
        this.comment = dto.comment;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlanner(String planner) {
        this.planner = planner;
    }

    public void setResourceGroup(String resourceGroup) {
        this.resourceGroup = resourceGroup;
    }

    public void setRunAt(Timestamp runAt) {
        this.runAt = runAt;
    }

    public void setFinishAt(Timestamp finishAt) {
        this.finishAt = finishAt;
    }

    public void setRunTime(Long runTime) {
        this.runTime = runTime;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getQueryText() {
        return queryText;
    }

    public String getUsername() {
        return username;
    }

    public ClusterName getCluster() {
        return cluster;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public String getDatabase() {
        return database;
    }

    public Timestamp getSubmitted() {
        return submitted;
    }

    public int getPid() {
        return pid;
    }

    public String getStatus() {
        return status;
    }

    public String getPlanner() {
        return planner;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public Timestamp getRunAt() {
        return runAt;
    }

    public Timestamp getFinishAt() {
        return finishAt;
    }

    public Long getRunTime() {
        return runTime;
    }

    public String getSqlId() {
        return sqlId;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public String getComment() {
        return comment;
    }

    /**
     * pid is a primitive int, so passing a null Integer here fails when it is unboxed.
     */
    public QueryUIDto(Long id, String label, String queryText, String username, ClusterName cluster, Integer sessionId, String database, Timestamp submitted, int pid, String status, String planner, String resourceGroup, Timestamp runAt, Timestamp finishAt, Long runTime, String sqlId, Map<String, String> tags, String comment) {
        this.id = id;
        this.label = label;
        this.queryText = queryText;
        this.username = username;
        this.cluster = cluster;
        this.sessionId = sessionId;
        this.database = database;
        this.submitted = submitted;
        this.pid = pid;
        this.status = status;
        this.planner = planner;
        this.resourceGroup = resourceGroup;
        this.runAt = runAt;
        this.finishAt = finishAt;
        this.runTime = runTime;
        this.sqlId = sqlId;
        this.tags = tags;
        this.comment = comment;
    }
}
