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
     * The session is addressed by its id within the given cluster; its pids are looked up.
     */
    void terminate(UserDetails user, int clusterId, int sessionId);

    long getLastQueryId(int clusterId, int sessionId);

}
