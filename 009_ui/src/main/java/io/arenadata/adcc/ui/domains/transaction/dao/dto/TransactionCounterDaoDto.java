/*
 * Immutable holder of active and blocked transaction counts, with getters generated by Lombok.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.dto;

import lombok.Getter;

@Getter
public class TransactionCounterDaoDto {
    private final int active;
    private final int blocked;

    public TransactionCounterDaoDto(final int active, final int blocked) {
        this.active = active;
        this.blocked = blocked;
    }
}
