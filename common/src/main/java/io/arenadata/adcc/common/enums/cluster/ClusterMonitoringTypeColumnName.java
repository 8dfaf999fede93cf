/*
 * Maps the request parameter text that filters clusters by their archived flag to a constant.
 * ACTIVE and ARCHIVED each select one value of the flag, and ALL selects both.
 */
package io.arenadata.adcc.common.enums.cluster;

import lombok.Getter;

/**
 * Which clusters a list shows by their archived flag. The value is the request parameter text.
 */
@Getter
public enum ClusterMonitoringTypeColumnName {
    ALL("all"),
    ACTIVE("active"),
    ARCHIVED("archived");

    private final String value;

    ClusterMonitoringTypeColumnName(String value) {
        this.value = value;
    }
}
