/*
 * Status and count pair built by the transactionCounters mapping on TransactionEntity, whose
 * ConstructorResult calls the two-argument constructor with the status and cnt columns.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

public class CountersEntity {
    private String status;
    private int cnt;

    public CountersEntity(final String status, final int cnt) {
        this.status = status;
        this.cnt = cnt;
    }

    public String getStatus() {
        return status;
    }

    public int getCnt() {
        return cnt;
    }

    public CountersEntity() {

    }
}
