/*
 * Immutable export settings. ExportTaskTemplate reads batchSize and maxExecuteCount to bound its
 * fetch loop; interval, delay and the two flags are only carried here.
 */
package io.arenadata.adcc.scheduler.export.tasks;

public record ExportTaskParameters(int batchSize, //NOSONAR Don't touch
                                   int interval,
                                   int delay,
                                   boolean isExportResourceGroups,
                                   boolean isExportSessions,
                                   int maxExecuteCount) { //NOSONAR Don't touch
}
