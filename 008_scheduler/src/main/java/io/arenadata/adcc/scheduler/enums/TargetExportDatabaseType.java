/*
 * Lists the kinds of target database an export can be written to.
 */
package io.arenadata.adcc.scheduler.enums;

public enum TargetExportDatabaseType {
    PG,
    ADB
}
