/*
 * Contract for reading active query and transaction records, refreshed through update.
 */
package io.arenadata.adcc.provider;

import io.arenadata.adcc.provider.dto.UIActiveRecordsDto;

public interface UIActiveRecordsProvider {
    UIActiveRecordsDto get();

    void update();
}
