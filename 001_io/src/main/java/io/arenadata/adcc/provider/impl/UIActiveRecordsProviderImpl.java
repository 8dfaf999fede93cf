/*
 * Polls each registered UI cache server over gRPC for its active query ids and transaction labels,
 * then publishes the combined maps as one snapshot. update builds fresh maps and swaps them into
 * an atomic reference that get reads without locking. A server whose call fails is logged and
 * dropped from the server registry.
 */
package io.arenadata.adcc.provider.impl;

import ADBCC.UI.UIModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.provider.UIActiveRecordsProvider;
import io.arenadata.adcc.provider.UIServersProvider;
import io.arenadata.adcc.provider.dto.UIActiveRecordsDto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class UIActiveRecordsProviderImpl implements UIActiveRecordsProvider {

    private static final Empty emptyRequest = Empty.newBuilder().getDefaultInstanceForType();

    UIServersProvider uiServersProvider;
    /**
     * Starts with empty maps so get never returns null before the first update.
     */
    AtomicReference<UIActiveRecordsDto> records =
        new AtomicReference<>(new UIActiveRecordsDto(Collections.emptyMap(), Collections.emptyMap()));

    @Override
    public UIActiveRecordsDto get() {
        return records.get();
    }

    @Override
    public void update() {
        records.set(getActiveRecords());
    }

    private UIActiveRecordsDto getActiveRecords() {
        Map<String, Collection<UIModel.ActiveRecords.QueryId>> activeQueriesMap = new HashMap<>();
        Map<String, Collection<String>> activeTransactionMap = new HashMap<>();
        uiServersProvider.get()
            .forEach(serverDto -> {
                try {
                    UIModel.ActiveRecords active = serverDto.getBlockStub().getActive(emptyRequest);
                    // Servers with no active queries get no entry, so a missing key means none
                    // rather than an empty list.
                    if (!active.getQueryIdList().isEmpty()) {
                        activeQueriesMap.put(serverDto.getTarget(), active.getQueryIdList());
                    }
                    if (!active.getTransactionLabelList().isEmpty()) {
                        // Labels are copied into a set, dropping duplicate labels from the same
                        // server.
                        activeTransactionMap.put(serverDto.getTarget(),
                            new HashSet<>(active.getTransactionLabelList()));
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // Any exception evicts the server; UIServersProviderImpl.update builds new
                    // stubs for it later if the target is still listed.
                    uiServersProvider.remove(serverDto.getTarget());
                }
            });
        return new UIActiveRecordsDto(activeQueriesMap, activeTransactionMap);
    }
}
