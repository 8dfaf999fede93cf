/*
 * A second mapping of the transaction table that also loads the cluster metrics row sharing its
 * txn_id. This lets transaction lists show metrics without a separate lookup.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "transaction")
public class TransactionEntityWithMetrics extends AbstractTransactionEntity {
    /**
     * txn_id is already mapped as the id in the superclass, so this join is marked not insertable
     * and not updatable, leaving the id mapping as the only writer of the column.
     */
    @OneToOne
    @JoinColumn(
        insertable = false,
        updatable = false,
        name = "txn_id",
        referencedColumnName = "txn_id"
    )
    private ClusterTransactionMetricEntity systemMetrics;

    public ClusterTransactionMetricEntity getSystemMetrics() {
        return systemMetrics;
    }
}
