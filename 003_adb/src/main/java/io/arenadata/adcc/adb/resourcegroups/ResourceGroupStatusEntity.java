/*
 * Immutable status record for one resource group: every field is final and set once by the
 * constructor, and the getters only return them, so an instance never changes after it is built.
 */
package io.arenadata.adcc.adb.resourcegroups;

public class ResourceGroupStatusEntity {
    private final int groupId;
    private final String groupName;
    private final int numRunning;
    private final int numQueueing;
    private final long numQueued;
    private final long numExecuted;
    private final long totalQueueDuration;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getNumRunning() {
        return numRunning;
    }

    public int getNumQueueing() {
        return numQueueing;
    }

    public long getNumQueued() {
        return numQueued;
    }

    public long getNumExecuted() {
        return numExecuted;
    }

    public long getTotalQueueDuration() {
        return totalQueueDuration;
    }

    /**
     * Arguments are positional: the two int counts come before the three long ones, so swapping
     * numRunning with numQueueing, or any two of the longs, still compiles and silently mislabels
     * values.
     */
    public ResourceGroupStatusEntity(int groupId, String groupName, int numRunning, int numQueueing, long numQueued, long numExecuted, long totalQueueDuration) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.numRunning = numRunning;
        this.numQueueing = numQueueing;
        this.numQueued = numQueued;
        this.numExecuted = numExecuted;
        this.totalQueueDuration = totalQueueDuration;
    }
}
