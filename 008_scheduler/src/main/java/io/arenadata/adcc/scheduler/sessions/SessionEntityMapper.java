/*
 * Declares the Spring-managed conversion of an ADB session row, together with a cluster id,
 * cluster version, snapshot time and waited-on session id, into a metric-database session entity.
 */
package io.arenadata.adcc.scheduler.sessions;

import io.arenadata.adcc.metricdb.sessions.SessionEntity;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;

@Mapper(componentModel = "spring", injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface SessionEntityMapper {

    io.arenadata.adcc.metricdb.sessions.SessionEntity toMetricEntity(
            int cluster,
            int clusterVersion,
            LocalDateTime datetime, Integer waitingForSessionId, io.arenadata.adcc.adb.sessions.SessionEntity input);
    
    /**
     * Converts the snapshot time to a Timestamp; a null input yields null instead of throwing.
     */
    default Timestamp toLocalDateTime(LocalDateTime ldt) {
        if (ldt == null) return null;
        return Timestamp.valueOf(ldt);
    }
}
