/*
 * Cursor for paged wait-event export: the time window bounds plus the last exported cluster and
 * wait id.
 */
package io.arenadata.adcc.querydb.waitevent;

import java.sql.Timestamp;

public record WaitEventExportState(Timestamp minDatetime,
                                   Timestamp maxDatetime,
                                   int lastClusterId,
                                   long lastWaitId) {
}
