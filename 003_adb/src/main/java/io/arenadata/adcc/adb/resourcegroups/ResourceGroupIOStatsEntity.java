/*
 * Plain immutable value: the constructor assigns all seven final fields, and the getters only
 * return them, with no checks or conversion.
 */
package io.arenadata.adcc.adb.resourcegroups;

/**
 * Immutable disk I/O figures of one group on one host and tablespace: bytes per second read and
 * written, and read and write operations per second.
 */
public class ResourceGroupIOStatsEntity {
    private final int groupId;
    private final String hostname;
    private final String tablespace;
    private final long rbps;
    private final long wbps;
    private final long riops;
    private final long wiops;

    public int getGroupId() {
        return groupId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getTablespace() {
        return tablespace;
    }

    public long getRbps() {
        return rbps;
    }

    public long getWbps() {
        return wbps;
    }

    public long getRiops() {
        return riops;
    }

    public long getWiops() {
        return wiops;
    }

    /**
     * hostname and tablespace are both String, and the four figures are all long, so swapped
     * arguments still compile.
     */
    public ResourceGroupIOStatsEntity(int groupId, String hostname, String tablespace, long rbps, long wbps, long riops, long wiops) {
        // No validation takes place: negative figures and null names are stored exactly as given,
        // and nothing is derived or rounded here.
        this.groupId = groupId;
        this.hostname = hostname;
        this.tablespace = tablespace;
        this.rbps = rbps;
        this.wbps = wbps;
        this.riops = riops;
        this.wiops = wiops;
    }
}
