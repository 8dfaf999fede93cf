/*
 * Holds three command counters, running, queued and blocked, for one entry of a query-status
 * series.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode, toString and the empty and all-field constructors.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryStatusesStatisticDaoDto {
	private int runningCmd;
	private int queuedCmd;
	private int blockedCmd;
}
