/*
 * Carries one collected resource group measurement immutably and forms the input to
 * ResourceGroupDao.save. Each row names its cluster, group, segment, host and time, and carries
 * the group's query counters and its CPU and memory figures; IO rows also carry tablespace rates.
 * It does not implement ResourceGroupEntity, and it keeps its time as a java.sql.Timestamp rather
 * than the LocalDateTime used by the read-side entities.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import java.sql.Timestamp;

public class ResourceGroupStatisticEntity {
    /**
     * No field is validated, so null datetime, hostname, groupName or tablespace values are stored
     * as given.
     */
    private final int clusterId;

    private final int groupId;

    private final int segmentId;

    /**
     * ResourceGroupEntity.toDatetimeTimestamp converts the read side's LocalDateTime into this
     * type, using Timestamp.valueOf.
     */
    private final Timestamp datetime;

    /**
     * It is spelled hostname here but hostName, with getHostName, on the per-host and per-segment
     * entities, so mapping code has to bridge the two spellings.
     */
    private final String hostname;

    private final String groupName;

    /**
     * cpuUsage and cpu are separate floats and sit far apart in the constructor, at positions 7
     * and 14, which makes a swap between them hard to spot.
     */
    private final float cpuUsage;

    private final long memoryUsage;

    /**
     * numRunning and numQueueing are int, while numQueued, numExecuted and totalQueueDuration are
     * long. ResourceGroupStatusEntity uses the same types for its matching fields, so copying
     * between the two needs no casts.
     */
    private final int numRunning;

    private final int numQueueing;

    private final long numQueued;

    private final long numExecuted;

    private final long totalQueueDuration;

    private final float cpu;

    /**
     * Three used/available pairs follow, plain, quota and shared, in the same order across fields,
     * getters and constructor. vmemUsage closes the run at constructor position 21.
     */
    private final long memoryUsed;

    private final long memoryAvailable;

    private final long memoryQuotaUsed;

    private final long memoryQuotaAvailable;

    private final long memorySharedUsed;

    private final long memorySharedAvailable;

    private final long vmemUsage;

    /**
     * IO rows carry their tablespace and the group's IO rates on the host; other rows carry an
     * empty tablespace and zero rates.
     */
    private final String tablespace;

    /**
     * Each pair puts write before read, first wbps and rbps, then wiops and riops; they fill
     * constructor positions 23 to 26.
     */
    private final long wbps;

    private final long rbps;

    private final long wiops;

    private final long riops;

    /**
     * There are getters only: no setters and no equals or hashCode, so two rows holding identical
     * values still compare unequal and are not merged in a Set.
     */
    public int getClusterId() {
        return clusterId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public Timestamp getDatetime() {
        return datetime;
    }

    public String getHostname() {
        return hostname;
    }

    public String getGroupName() {
        return groupName;
    }

    public float getCpuUsage() {
        return cpuUsage;
    }

    public long getMemoryUsage() {
        return memoryUsage;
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

    public float getCpu() {
        return cpu;
    }

    public long getMemoryUsed() {
        return memoryUsed;
    }

    public long getMemoryAvailable() {
        return memoryAvailable;
    }

    public long getMemoryQuotaUsed() {
        return memoryQuotaUsed;
    }

    public long getMemoryQuotaAvailable() {
        return memoryQuotaAvailable;
    }

    public long getMemorySharedUsed() {
        return memorySharedUsed;
    }

    public long getMemorySharedAvailable() {
        return memorySharedAvailable;
    }

    public long getVmemUsage() {
        return vmemUsage;
    }

    public String getTablespace() {
        return tablespace;
    }

    public long getWbps() {
        return wbps;
    }

    public long getRbps() {
        return rbps;
    }

    public long getWiops() {
        return wiops;
    }

    public long getRiops() {
        return riops;
    }

    /**
     * Takes 26 positional arguments, in the same order as the field declarations. Many
     * neighbouring arguments share a type, for example the run of longs from memoryUsed to
     * vmemUsage and the two floats. Swapping two of them still compiles and silently stores the
     * values in the wrong fields, so check callers whenever this order changes.
     */
    public ResourceGroupStatisticEntity(int clusterId,
                                        int groupId,
                                        int segmentId,
                                        Timestamp datetime,
                                        String hostname,
                                        String groupName,
                                        float cpuUsage,
                                        long memoryUsage,
                                        int numRunning,
                                        int numQueueing,
                                        long numQueued,
                                        long numExecuted,
                                        long totalQueueDuration,
                                        float cpu,
                                        long memoryUsed,
                                        long memoryAvailable,
                                        long memoryQuotaUsed,
                                        long memoryQuotaAvailable,
                                        long memorySharedUsed,
                                        long memorySharedAvailable,
                                        long vmemUsage,
                                        String tablespace,
                                        long wbps,
                                        long rbps,
                                        long wiops,
                                        long riops) {
        // Fields are assigned directly, so the caller's mutable Timestamp object is shared, and
        // changing it afterwards changes this row.
        this.clusterId = clusterId;
        this.groupId = groupId;
        this.segmentId = segmentId;
        this.datetime = datetime;
        this.hostname = hostname;
        this.groupName = groupName;
        this.cpuUsage = cpuUsage;
        this.memoryUsage = memoryUsage;
        this.numRunning = numRunning;
        this.numQueueing = numQueueing;
        this.numQueued = numQueued;
        this.numExecuted = numExecuted;
        this.totalQueueDuration = totalQueueDuration;
        this.cpu = cpu;
        this.memoryUsed = memoryUsed;
        this.memoryAvailable = memoryAvailable;
        this.memoryQuotaUsed = memoryQuotaUsed;
        this.memoryQuotaAvailable = memoryQuotaAvailable;
        this.memorySharedUsed = memorySharedUsed;
        this.memorySharedAvailable = memorySharedAvailable;
        this.vmemUsage = vmemUsage;
        this.tablespace = tablespace;
        this.wbps = wbps;
        this.rbps = rbps;
        this.wiops = wiops;
        this.riops = riops;
    }

}
