package io.arenadata.adcc.ui.domains.transaction.service;

import ADBCC.UI.UIModel;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * Cached transactions are looked up by a numeric id, but getActive and validateActive handle ids
 * as strings, so callers must convert between the two forms.
 */
public interface TransactionCacheService<T> {

    /**
     * Get transaction from cache by transaction id.
     * @param txId Transaction id.
     * @return Optional with transaction, if it's exists and Optional.empty in other case.
     */
    Optional<T> get(long txId);

    /**
     * Put new transaction into cache.
     * @param transaction Transaction.
     */
    void put(T transaction);

    /**
     * Update transactions parameters.
     * @param transactionUpdates Transactions parameters updates.
     */
    void update(UIModel.TransactionUpdates transactionUpdates);

    /**
     * Get all transaction ids that are active transactions.
     * @return Set of transaction ids.
     */
    Set<String> getActive();

    /**
     * Validate that provided active transactions are in real the same as transactions in cache service.
     * @param activeLabels Active transactions labels.
     */
    void validateActive(Collection<String> activeLabels);

}
