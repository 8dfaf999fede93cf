/*
 * Defines the four columns for login sessions in this application; all are visible and sortable.
 */
package io.arenadata.adcc.common.enums.columns.user;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns of the list of users' sessions in this application, in display order.
 */
@Getter
public enum SessionSessionManagementColumn implements Column {
    /**
     * SESSION_ID is typed STRING here, unlike the numeric cluster session id, so it is shown as
     * text.
     */
    SESSION_ID("sessionId", "Session ID", true, true, ColumnType.STRING),
    USERNAME("username", "User", true, true, ColumnType.STRING),
    USER_TYPE("userType", "User type", true, true, ColumnType.STRING),
    /**
     * LOGIN_TIME is the only date-time column.
     */
    LOGIN_TIME("loginTime", "Login time", true, true, ColumnType.DATETIME);

    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    SessionSessionManagementColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
