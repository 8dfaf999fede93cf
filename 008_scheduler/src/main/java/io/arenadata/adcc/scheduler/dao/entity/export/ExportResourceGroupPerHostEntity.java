/*
 * Immutable export sample of one resource group's CPU and memory usage on one host of a cluster at
 * a given time.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportResourceGroupPerHostEntity {

    private final int clusterId;
    private final int groupId;
    private final String hostname;
    private final Timestamp datetime;
    private final float cpuUsage;
    private final long memoryUsage;
}
