/*
 * Composite key for SegmentTransactionMetricEntity; @Data generates the equals and hashCode that
 * JPA uses to compare keys.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import java.io.Serializable;

import lombok.Data;

@Data
class SegmentTransactionMetricId implements Serializable {
    private static final long serialVersionUID = 3494022932374824816L;

    private Long transactionId;
    private Integer segId;
}
