/*
 * Maps rows of cluster_spill_metric, one per query id, to spill figures for that query. The entity
 * has only getters and the implicit default constructor, so instances come from JPA loading rows.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "cluster_spill_metric")
public class ClusterSpillMetricEntity {
    /**
     * The query id is the primary key, so each query has at most one spill row.
     */
    @Id
    @Column(name = "queryid")
    @Getter
    private Long queryId;

    @Getter
    @Column(name = "spill")
    private Long spill;

    @Getter
    @Column(name = "spill_abs_seg")
    private Long spillAbsSeg;

    @Getter
    @Column(name = "spill_skew")
    private Double spillSkew;

    @Getter
    @Column(name = "spill_hosts")
    private Long spillHosts;

    @Getter
    @Column(name = "spill_hosts_abs")
    private Long spillHostsAbs;

    @Getter
    @Column(name = "spill_skew_abs_seg")
    private Double spillSkewAbsSeg;
}
