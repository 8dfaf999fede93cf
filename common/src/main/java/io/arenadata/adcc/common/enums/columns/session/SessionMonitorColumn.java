/*
 * Defines the twelve columns of the session monitor with header, flags and display format. Every
 * column starts visible, and all but TAGS can be sorted.
 */
package io.arenadata.adcc.common.enums.columns.session;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns of the cluster session monitor, in display order. The name is the property of the
 * session row.
 */
@Getter
public enum SessionMonitorColumn implements Column {
    SESSION_ID("sessionId", "Session ID", true, true, ColumnType.NUMBER),
    USERNAME("username", "User", true, true, ColumnType.STRING),
    DATABASE("database", "Database", true, true, ColumnType.STRING),
    STATE("state", "State", true, true, ColumnType.STRING),
    SESSION_START("sessionStart", "Session start", true, true, ColumnType.DATETIME),
    /**
     * IDLE_TIME is a DURATION, so its value is a span in seconds and not a timestamp.
     */
    IDLE_TIME("idleTime", "Idle time", true, true, ColumnType.DURATION),
    QUERY_TEXT("queryText", "Query text", true, true, ColumnType.STRING),
    APPLICATION_NAME("applicationName", "Application name", true, true, ColumnType.STRING),
    TAGS("tags", "Tags", false, true, ColumnType.STRING),
    RESOURCE_GROUP("resourceGroup", "Resource group", true, true, ColumnType.STRING),
    WAITING_REASON("waitingReason", "Waiting reason", true, true, ColumnType.STRING),
    /**
     * The id of the session this one waits for, shown as a number.
     */
    WAITING_FOR_SESSION_ID("waitingForSessionId", "Waiting for session", true, true, ColumnType.NUMBER);

    /**
     * The name is the session row property read for the cell, so it must match that property's
     * spelling.
     */
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    SessionMonitorColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
