/*
 * Maps one node_metric row: a count for one query, node and content value, plus a lazy link to
 * that node's details. @Id sits on fields, so the provider fills the fields directly and no
 * setters are needed.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@IdClass(NodeMetricEntityId.class)
@Table(name = "node_metric")
public class NodeMetricEntity {
    @Id
    @Column(name = "queryid")
    private Long queryId;
    @Id
    @Column(name = "nodeid")
    private Integer nodeId;
    @Id
    private Integer content;
    private Long count;

    /**
     * The queryid and nodeid columns are already written through the key fields. The join is
     * therefore marked neither insertable nor updatable so that each column has a single writer.
     * The node loads only on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "queryid", referencedColumnName = "queryid", insertable = false, updatable = false),
            @JoinColumn(name = "nodeid", referencedColumnName = "nodeid", insertable = false, updatable = false)})
    private NodeDetailsEntity node;

    public Long getQueryId() {
        return queryId;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public Integer getContent() {
        return content;
    }

    public Long getCount() {
        return count;
    }

    public NodeDetailsEntity getNode() {
        return node;
    }
}
