/*
 * Maps cluster_txn_metric, one row of cluster-wide metrics per transaction keyed by txn_id; the
 * metric columns come from AbstractClusterMetricEntity.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import io.arenadata.adcc.ui.common.dao.entity.AbstractClusterMetricEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "cluster_txn_metric")
public class ClusterTransactionMetricEntity extends AbstractClusterMetricEntity {
    /**
     * txn_id is also the join column TransactionEntityWithMetrics uses to attach these metrics.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "txn_id")
    private Long transactionId;

    public Long getTransactionId() {
        return transactionId;
    }
}
