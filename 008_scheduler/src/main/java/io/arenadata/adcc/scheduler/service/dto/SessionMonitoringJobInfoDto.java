/*
 * Immutable view of the session monitoring job, holding its enabled flag and interval.
 */
package io.arenadata.adcc.scheduler.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SessionMonitoringJobInfoDto {

    private final boolean isEnabled;
    private final long interval;
}
