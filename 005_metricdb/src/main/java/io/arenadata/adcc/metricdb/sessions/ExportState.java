/*
 * Record passed to SessionDao.getForExport, holding a time range and the last cluster and session
 * ids.
 */
package io.arenadata.adcc.metricdb.sessions;

import java.sql.Timestamp;

public record ExportState(Timestamp minDatetime, Timestamp maxDatetime, int lastClusterId, int lastSessionId) {
}
