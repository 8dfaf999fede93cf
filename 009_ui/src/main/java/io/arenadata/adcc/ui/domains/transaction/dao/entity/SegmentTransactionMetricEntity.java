/*
 * Maps segment_txn_metric, one metrics row per transaction and segment, with the metric columns
 * inherited from AbstractSegmentMetricEntity. The key is the pair txn_id and seg_id, declared
 * through @IdClass. The field names and types of SegmentTransactionMetricId must therefore match
 * the two @Id fields here.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import io.arenadata.adcc.ui.common.dao.entity.AbstractSegmentMetricEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@IdClass(SegmentTransactionMetricId.class)
@Table(name = "segment_txn_metric")
public class SegmentTransactionMetricEntity extends AbstractSegmentMetricEntity {
    @Id
    @Column(name = "txn_id")
    private Long transactionId;

    @Id
    @Column(name = "seg_id")
    private Integer segId;

    public Long getTransactionId() {
        return transactionId;
    }

    public Integer getSegId() {
        return segId;
    }
}
