/*
 * Per-segment metrics of one query, keyed by query id and segment id; the metric columns
 * themselves come from the shared segment-metric base class.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import io.arenadata.adcc.ui.common.dao.entity.AbstractSegmentMetricEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@IdClass(SegmentQueryMetricId.class)
@Entity
@Table(name = "segment_query_metric")
public class SegmentQueryMetricEntity extends AbstractSegmentMetricEntity {
    @Id
    @Column(name = "queryid")
    private Long queryId;
    @Id
    @Column(name = "seg_id")
    private Integer segId;

    public Long getQueryId() {
        return queryId;
    }

    public Integer getSegId() {
        return segId;
    }
}
