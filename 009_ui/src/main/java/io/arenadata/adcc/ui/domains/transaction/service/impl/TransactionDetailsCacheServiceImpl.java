/*
 * Keeps transaction detail DTOs in a cache keyed by transaction id, each wrapped with an updated
 * flag. Reads return an item only once its flag is set, and validateActive sets the flag for
 * entries whose label is in a given set of active labels. update applies incoming status and
 * end-time changes, matched by label, to every cached DTO. getActive reports the labels of all
 * cached items, flagged or not.
 */
package io.arenadata.adcc.ui.domains.transaction.service.impl;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.ui.common.service.dto.CacheWrapper;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionCacheService;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;
import org.cache2k.Cache;
import org.cache2k.CacheEntry;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
@Slf4j
public class TransactionDetailsCacheServiceImpl implements TransactionCacheService<TransactionDetailsUIDto> {

    private final Cache<Long, CacheWrapper<TransactionDetailsUIDto>> transactionCache;

    @Override
    public Optional<TransactionDetailsUIDto> get(long id) {
        // A missing entry and a wrapper whose updated flag is false both give an empty result.
        return Optional.ofNullable(transactionCache.get(id))
                .filter(CacheWrapper::isUpdated)
                .map(CacheWrapper::getItem);
    }

    @Override
    public void put(TransactionDetailsUIDto dto) {
        transactionCache.put(dto.getTransactionId(), new CacheWrapper<>(dto));
    }

    @Override
    public void update(final UIModel.TransactionUpdates updates) {
        // Indexes the updates by label; two updates with the same label make Collectors.toMap
        // throw an IllegalStateException.
        val transactionUpdates = updates.getTransactionUpdateList().stream()
                .collect(Collectors.toMap(UIModel.TransactionUpdates.TransactionUpdate::getLabel, Function.identity()));
        // Each cached id is mutated in turn; entries with no value, or whose label has no update,
        // are left as they are.
        transactionCache.keys().forEach(
                id -> transactionCache.mutate(id,
                        e -> Optional.ofNullable(e.getValue())
                                .map(CacheWrapper::getItem)
                                .ifPresent(
                                        dto ->
                                                Optional.ofNullable(transactionUpdates.get(dto.getLabel()))
                                                        .ifPresent(update -> updateTransaction(update, dto)))));
    }

    @Override
    public Set<String> getActive() {
        return transactionCache.asMap().values().stream()
                .map(CacheWrapper::getItem)
                .map(TransactionDetailsUIDto::getLabel)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public void validateActive(final Collection<String> activeLabels) {
        // Only entries not yet flagged and whose label is in the active set are selected, then
        // flagged in one mutateAll call; entries with other labels keep their flag unchanged.
        transactionCache.mutateAll(transactionCache.entries().stream()
                        .filter(entry -> !entry.getValue().isUpdated())
                        .filter(entry -> activeLabels.contains(entry.getValue().getItem().getLabel()))
                        .map(CacheEntry::getKey)
                        .collect(Collectors.toUnmodifiableSet()),
                e -> Optional.ofNullable(e.getValue()).ifPresent(val -> val.setUpdated(true)));
    }

    private void updateTransaction(final UIModel.TransactionUpdates.TransactionUpdate update, final TransactionDetailsUIDto dto) {
        // The status is overwritten only while the cached status is a monitored one, and a blank
        // incoming status is ignored; an unknown cached status name makes valueOf throw.
        if (TransactionStatus.MONITOR_STATUSES.contains(TransactionStatus.valueOf(dto.getStatus()))) {
            Optional.of(update.getStatus())
                    .filter(val -> !val.isBlank())
                    .ifPresent(dto::setStatus);
        }
        // An end time of 0 means no change; otherwise it is read as epoch seconds, so 90 becomes a
        // timestamp 90 seconds after the epoch.
        Optional.of(update.getEndTime())
                .filter(val -> val != 0)
                .map(val -> Timestamp.from(Instant.ofEpochSecond(val)))
                .ifPresent(dto::setEndTime);
    }

}
