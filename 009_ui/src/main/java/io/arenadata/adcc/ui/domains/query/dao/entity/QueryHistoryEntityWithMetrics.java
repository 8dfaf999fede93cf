/*
 * Reads a query row with cluster metrics, its node rows and the comment from query_comment. It
 * differs from QueryEntityWithMetrics by adding the node list, so it suits history views that need
 * both.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.SecondaryTable;
import jakarta.persistence.Table;

import java.util.Collection;

@Entity
@Table(name = "query")
@SecondaryTable(name = "query_comment", pkJoinColumns = @PrimaryKeyJoinColumn(name="query_id"))
public class QueryHistoryEntityWithMetrics extends AbstractQueryEntity {
    /**
     * Eager by default as a one-to-one, so metrics load with every query row; the join is
     * read-only.
     */
    @OneToOne
    @JoinColumn(insertable = false, updatable = false, name = "queryid", referencedColumnName = "queryId")
    private ClusterQueryMetricEntity systemMetrics;

    /**
     * Unidirectional one-to-many: the queryid join column lives in the node table and matches
     * query.queryId. Nodes load lazily by default, on first access to the collection, and the link
     * is never written.
     */
    @OneToMany
    @JoinColumn(insertable = false, updatable = false, name = "queryid", referencedColumnName = "queryId")
    private Collection<NodeEntity> nodeEntities;

    @Column(table = "query_comment", name = "comment", insertable = false, updatable = false)
    private String comment;

    public ClusterQueryMetricEntity getSystemMetrics() {
        return systemMetrics;
    }

    public Collection<NodeEntity> getNodeEntities() {
        return nodeEntities;
    }

    public String getComment() {
        return comment;
    }
}
