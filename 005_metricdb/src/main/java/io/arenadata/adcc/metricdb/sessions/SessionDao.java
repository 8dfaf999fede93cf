/*
 * Contract for storing sessions per cluster, aggregating them by id, and reading them in limited
 * batches for export.
 */
package io.arenadata.adcc.metricdb.sessions;

import io.arenadata.common.StorageVersionDependent;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public interface SessionDao extends StorageVersionDependent  {
	void create(int clusterId, Collection<SessionEntity> entities);
	Collection<SessionAggregateEntity> getAggregate(int clusterId, Collection<Integer> ids, Timestamp clusterStartTime);
	/**
	 * Map keys are cluster ids, each paired with the database names to export. The limit caps the
	 * result size.
	 */
	Collection<SessionEntity> getForExport(ExportState exportState, Map<Integer, Collection<String>> databasesToExport, int limit);
}
