/*
 * Immutable record of one session sample taken from a cluster. SessionDao.create stores it, and
 * SessionDao.getForExport reads it back. All fields are final and have only getters. The four int
 * fields (cluster, clusterVersion, pid, sessId) are always set. Every other field is a boxed or
 * reference type and may be null when the source had no value.
 */
package io.arenadata.adcc.metricdb.sessions;

import java.sql.Timestamp;

public class SessionEntity {
    private final int cluster;
    private final int clusterVersion;
    /**
     * Time the sample was taken, as opposed to the session's own backend, transaction, query and
     * state timestamps below.
     */
    private final Timestamp datetime;
    private final Long datid;
    /**
     * Shares its name with the column that ExportSessionQueryEnricher tests with has(?, datname)
     * when choosing rows to export.
     */
    private final String datname;
    private final int pid;
    /**
     * Session id, kept apart from pid because one session can carry several process ids, as
     * SessionAggregateEntity's pids array shows.
     */
    private final int sessId;
    private final Long usesysid;
    private final String usename;
    private final String applicationName;
    private final String clientAddr;
    private final String clientHostname;
    private final Integer clientPort;
    private final Timestamp backendStart;
    private final Timestamp xactStart;
    private final Timestamp queryStart;
    private final Timestamp stateChange;
    /**
     * Boxed Boolean, so there are three states: true, false or null when the value is unknown.
     */
    private final Boolean waiting;
    private final String state;
    private final String query;
    private final String waitingReason;
    private final Long rsgid;
    private final String rsgname;
    private final Double rsgqueueduration;
    /**
     * Boxed, so null means no other session id was recorded for this sample.
     */
    private final Integer waitingForSessionId;

    public int getCluster() {
        return cluster;
    }

    public int getClusterVersion() {
        return clusterVersion;
    }

    public Timestamp getDatetime() {
        return datetime;
    }

    public Long getDatid() {
        return datid;
    }

    public String getDatname() {
        return datname;
    }

    public int getPid() {
        return pid;
    }

    public int getSessId() {
        return sessId;
    }

    public Long getUsesysid() {
        return usesysid;
    }

    public String getUsename() {
        return usename;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getClientAddr() {
        return clientAddr;
    }

    public String getClientHostname() {
        return clientHostname;
    }

    public Integer getClientPort() {
        return clientPort;
    }

    public Timestamp getBackendStart() {
        return backendStart;
    }

    public Timestamp getXactStart() {
        return xactStart;
    }

    public Timestamp getQueryStart() {
        return queryStart;
    }

    public Timestamp getStateChange() {
        return stateChange;
    }

    public Boolean getWaiting() {
        return waiting;
    }

    public String getState() {
        return state;
    }

    public String getQuery() {
        return query;
    }

    public String getWaitingReason() {
        return waitingReason;
    }

    public Long getRsgid() {
        return rsgid;
    }

    public String getRsgname() {
        return rsgname;
    }

    public Double getRsgqueueduration() {
        return rsgqueueduration;
    }

    public Integer getWaitingForSessionId() {
        return waitingForSessionId;
    }

    /**
     * Takes 25 positional arguments, many of the same type. For example, swapping xactStart and
     * queryStart, or usename and applicationName, still compiles, so keep the call sites in
     * exactly this order.
     */
    public SessionEntity(int cluster, int clusterVersion, Timestamp datetime, Long datid, String datname, int pid,
                         int sessId, Long usesysid, String usename, String applicationName, String clientAddr,
                         String clientHostname, Integer clientPort, Timestamp backendStart, Timestamp xactStart,
                         Timestamp queryStart, Timestamp stateChange, Boolean waiting, String state, String query,
                         String waitingReason, Long rsgid, String rsgname, Double rsgqueueduration, Integer waitingForSessionId) {
        this.cluster = cluster;
        this.clusterVersion = clusterVersion;
        this.datetime = datetime;
        this.datid = datid;
        this.datname = datname;
        this.pid = pid;
        this.sessId = sessId;
        this.usesysid = usesysid;
        this.usename = usename;
        this.applicationName = applicationName;
        this.clientAddr = clientAddr;
        this.clientHostname = clientHostname;
        this.clientPort = clientPort;
        this.backendStart = backendStart;
        this.xactStart = xactStart;
        this.queryStart = queryStart;
        this.stateChange = stateChange;
        this.waiting = waiting;
        this.state = state;
        this.query = query;
        this.waitingReason = waitingReason;
        this.rsgid = rsgid;
        this.rsgname = rsgname;
        this.rsgqueueduration = rsgqueueduration;
        this.waitingForSessionId = waitingForSessionId;
    }
}
