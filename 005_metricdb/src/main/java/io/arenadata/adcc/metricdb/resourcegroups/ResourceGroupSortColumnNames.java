/*
 * Pairs each sortable resource group column's API name with its database column name.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

public enum ResourceGroupSortColumnNames {
    GROUP_ID("groupId", "group_id"),
    RESOURCE_GROUP("resourceGroup", "group_name"),
    RUNNING_QUERIES("runningQueries", "num_running"),
    QUEUEING_QUERIES("queueingQueries", "num_queueing"),
    QUEUED_QUERIES("queuedQueries", "num_queued"),
    EXECUTED_QUERIES("executedQueries", "num_executed"),
    TOTAL_QUEUED_DURATION("totalQueuedDuration", "total_queue_duration");

    private final String value;
    private final String columnName;

    ResourceGroupSortColumnNames(String value, String columnName) {
        this.value = value;
        this.columnName = columnName;
    }

    /**
     * String conversion gives the API name, so RESOURCE_GROUP prints as resourceGroup rather than
     * its constant name.
     */
    @Override
    public String toString() {
        return value;
    }

    public String getValue() {
        return value;
    }

    /**
     * ResourceGroupCriteriaDto uses this to turn the chosen sort into column text;
     * TOTAL_QUEUED_DURATION, for example, gives total_queue_duration.
     */
    public String getColumnName() {
        return columnName;
    }
}
