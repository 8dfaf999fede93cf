/*
 * Reads a query row with its cluster-level metrics and its comment from query_comment. Several
 * entity classes map this same query table, each with different associations.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.SecondaryTable;
import jakarta.persistence.Table;

@Entity
@Table(name = "query")
@SecondaryTable(name = "query_comment", pkJoinColumns = @PrimaryKeyJoinColumn(name="query_id"))
public class QueryEntityWithMetrics extends AbstractQueryEntity {
    /**
     * Joins query.queryid to the metric's queryId column. One-to-one defaults to eager fetch, so
     * metrics arrive with every loaded row. The link is neither insertable nor updatable, so it is
     * read-only.
     */
    @OneToOne
    @JoinColumn(insertable = false, updatable = false, name = "queryid", referencedColumnName = "queryId")
    private ClusterQueryMetricEntity systemMetrics;
    @Column(table = "query_comment", name = "comment", insertable = false, updatable = false)
    private String comment;

    public ClusterQueryMetricEntity getSystemMetrics() {
        return systemMetrics;
    }

    public String getComment() {
        return comment;
    }
}
