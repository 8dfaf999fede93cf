/*
 * An immutable snapshot of one resource group's query counters at one moment: every field is
 * final, set once by the only constructor and read through getters. Running and queueing counts
 * are int values for the current moment. The queued, executed and total-duration figures are long
 * values that, per their schema text, accumulate from cluster start. The datetime field records
 * when the snapshot was taken and saved.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.swagger.v3.oas.annotations.media.Schema;

import java.sql.Timestamp;

public class MonitorResourceGroupDto {

    @Schema(description = "Resource group id")
    private final int groupId;

    @Schema(description = "Resource group name")
    private final String resourceGroup;

    @Schema(description = "The number of queries currently executing in the resource group")
    private final int runningQueries;

    @Schema(description = "The number of currently queued queries for the resource group")
    private final int queueingQueries;

    @Schema(description = "The total number of queued queries for the resource group since the Database cluster"
            + " was last started, excluding the num_queueing")
    private final long queuedQueries;

    @Schema(description = "The total number of executed queries in the resource group since the Database"
            + " cluster was last started, excluding the num_running")
    private final long executedQueries;

    @Schema(description = "The total time any query was queued since the Database cluster was last started (in" + " seconds)")
    private final long totalQueuedDuration;

    /**
     * The constructor stores the Timestamp reference it is given, and the getter returns that same
     * mutable instance, so any change made through the getter shows up in this object.
     */
    @Schema(description = "The time when information about the state of the resource group is received and" + " saved")
    private final Timestamp datetime;

    public int getGroupId() {
        return groupId;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public int getRunningQueries() {
        return runningQueries;
    }

    public int getQueueingQueries() {
        return queueingQueries;
    }

    public long getQueuedQueries() {
        return queuedQueries;
    }

    public long getExecutedQueries() {
        return executedQueries;
    }

    public long getTotalQueuedDuration() {
        return totalQueuedDuration;
    }

    public Timestamp getDatetime() {
        return datetime;
    }

    /**
     * Arguments are positional and several share a type, so swapping, for example, runningQueries
     * and queueingQueries still compiles and silently mislabels the counts. Keep callers in
     * declaration order.
     */
    public MonitorResourceGroupDto(
            final int groupId,
            final String resourceGroup,
            final int runningQueries,
            final int queueingQueries,
            final long queuedQueries,
            final long executedQueries,
            final long totalQueuedDuration,
            final Timestamp datetime) {
        this.groupId = groupId;
        this.resourceGroup = resourceGroup;
        this.runningQueries = runningQueries;
        this.queueingQueries = queueingQueries;
        this.queuedQueries = queuedQueries;
        this.executedQueries = executedQueries;
        this.totalQueuedDuration = totalQueuedDuration;
        this.datetime = datetime;
    }
}
