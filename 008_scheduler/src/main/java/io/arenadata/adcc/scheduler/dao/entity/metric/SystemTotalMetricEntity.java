/*
 * Holds three totals: CPU usage, bytes read and bytes written. All are immutable values with
 * Lombok getters.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@Getter
@RequiredArgsConstructor
public class SystemTotalMetricEntity {
    private final long cpuUsageTotal;
    private final long readBytesTotal;
    private final long writeBytesTotal;
}
