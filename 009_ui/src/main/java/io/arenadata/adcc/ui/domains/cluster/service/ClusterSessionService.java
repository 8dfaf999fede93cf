package io.arenadata.adcc.ui.domains.cluster.service;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionCountersDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionsUiDto;

import org.springframework.security.core.userdetails.UserDetails;

public interface ClusterSessionService {

    /**
     * Each session call takes the requesting user along with the cluster id.
     */
    ClusterSessionsUiDto getSessions(UserDetails user, ClusterSessionMonitorCriteriaDto criteria, int clusterId);

    ClusterSessionCountersDto countSessions(UserDetails user, int clusterId);

    /**
     * The process is addressed by pid within the given cluster.
     */
    void terminate(UserDetails user, int clusterId, int pid);

    long getLastQueryId(int clusterId, int pid);

}
