/*
 * Builds a metric-database session entity by copying every column of an ADB session row and adding
 * the cluster id, cluster version, snapshot timestamp and the id of the session being waited for.
 * All values are first gathered into locals and then passed to one positional constructor. When
 * the input row is missing, the copied fields stay null or zero instead of causing a failure.
 */
package io.arenadata.adcc.scheduler.sessions;

import io.arenadata.adcc.metricdb.sessions.SessionEntity;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Component;

@Component
public class SessionEntityMapperImpl implements SessionEntityMapper {

    @Override
    public io.arenadata.adcc.metricdb.sessions.SessionEntity toMetricEntity(
            final int cluster, final int clusterVersion,
            final LocalDateTime datetime, 
            final Integer waitingForSessionId, 
            final io.arenadata.adcc.adb.sessions.SessionEntity input) {
        // Only the three reference arguments decide the null result, while the primitive cluster
        // values are ignored here, so (5, 2, null, null, null) returns null.
        if (
               datetime == null 
            && waitingForSessionId == null 
            && input == null 
        ) {
            return null;
        }

        Long datid = null;
        String datname = null;
        // pid and sessId are primitive ints, so without an input row they stay 0 while the other
        // copied columns stay null.
        int pid = 0;
        int sessId = 0;
        Long usesysid = null;
        String usename = null;
        String applicationName = null;
        String clientAddr = null;
        String clientHostname = null;
        Integer clientPort = null;
        Timestamp backendStart = null;
        Timestamp xactStart = null;
        Timestamp queryStart = null;
        Timestamp stateChange = null;
        Boolean waiting = null;
        String state = null;
        String query = null;
        String waitingReason = null;
        Long rsgid = null;
        String rsgname = null;
        Double rsgqueueduration = null;

        if ( input != null ) {
            datid = input.getDatid();
            datname = input.getDatname();
            pid = input.getPid();
            sessId = input.getSessId();
            usesysid = input.getUsesysid();
            usename = input.getUsename();
            applicationName = input.getApplicationName();
            clientAddr = input.getClientAddr();
            clientHostname = input.getClientHostname();
            clientPort = input.getClientPort();
            backendStart = input.getBackendStart();
            xactStart = input.getXactStart();
            queryStart = input.getQueryStart();
            stateChange = input.getStateChange();
            waiting = input.getWaiting();
            state = input.getState();
            query = input.getQuery();
            waitingReason = input.getWaitingReason();
            rsgid = input.getRsgid();
            rsgname = input.getRsgname();
            rsgqueueduration = input.getRsgqueueduration();
        }

        int clusterValue = 0;
        clusterValue = cluster;

        int clusterVersionValue = 0;
        clusterVersionValue = clusterVersion;

        Timestamp timestamp = null;
        // Goes through the interface's default conversion, so a null datetime gives a null
        // timestamp.
        timestamp = toLocalDateTime( datetime );

        Integer waitingId = null;
        waitingId = waitingForSessionId;

        // Arguments are positional: cluster, version and timestamp come first, then the session
        // columns in this order, and the waited-for id last; swapping two values of the same type
        // would silently swap columns.
        io.arenadata.adcc.metricdb.sessions.SessionEntity sessionEntity = new io.arenadata.adcc.metricdb.sessions.SessionEntity( clusterValue, clusterVersionValue, timestamp, datid, datname, pid, sessId, usesysid, usename, applicationName, clientAddr, clientHostname, clientPort, backendStart, xactStart, queryStart, stateChange, waiting, state, query, waitingReason, rsgid, rsgname, rsgqueueduration, waitingId );

        return sessionEntity;
    }
}
