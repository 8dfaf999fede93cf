/*
 * Declares an update operation that receives an export counter DTO.
 */
package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.common.dto.ExportCounterDto;

public interface CounterService {

    void update(ExportCounterDto counterDto);
}
