/*
 * Contract for sending an UpdateRequestDto to the migration service.
 */
package io.arenadata.adcc.ui.domains.migration.service;

import io.arenadata.adcc.ui.domains.migration.dto.UpdateRequestDto;

public interface MigrationClient {

    void update(UpdateRequestDto dto);
}
