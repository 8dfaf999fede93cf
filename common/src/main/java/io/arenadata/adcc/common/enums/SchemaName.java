/*
 * Keys that select which UI table's column schema is returned.
 */
package io.arenadata.adcc.common.enums;

/**
 * Tables of the UI whose column schema is served.
 */
public enum SchemaName {
    QUERY_MONITOR,
    QUERY_HISTORY,
    TRANSACTION_MONITOR,
    TRANSACTION_HISTORY,
    TRANSACTION_COMMANDS,
    RESOURCE_GROUP_COMMANDS,
    SESSION_MONITOR,
    USER_SESSIONS_MANAGEMENT
}
