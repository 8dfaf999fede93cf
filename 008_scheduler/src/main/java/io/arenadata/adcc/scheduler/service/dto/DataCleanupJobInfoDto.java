/*
 * Immutable view of the data cleanup job: enabled flag, cron expression, retention and batch size.
 * The boxed retention and batch size fields can hold null.
 */
package io.arenadata.adcc.scheduler.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DataCleanupJobInfoDto {
    private final boolean enabled;
    private final String cronExpression;
    private final Long expireDuration;
    private final Integer batchSize;
}
