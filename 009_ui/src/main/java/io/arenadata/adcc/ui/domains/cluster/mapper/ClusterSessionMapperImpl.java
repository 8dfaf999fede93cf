/*
 * Implements ClusterSessionMapper by copying fields one by one into a new ClusterSessionDto, and
 * inherits the dispatching default method from the interface. The V6 and V7 methods follow the
 * same steps. The V7 version stops after the resource group and leaves the waiting fields unset.
 */
package io.arenadata.adcc.ui.domains.cluster.mapper;

import io.arenadata.adcc.querydb.v6.ClusterSessionV6Entity;
import io.arenadata.adcc.querydb.v7.ClusterSessionV7Entity;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionDto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ClusterSessionMapperImpl implements ClusterSessionMapper {
    @Override
    public ClusterSessionDto fromClusterSessionV6(ClusterSessionV6Entity entity) {
        // A null entity yields null instead of an empty DTO.
        if (entity == null) {
            return null;
        }

        ClusterSessionDto clusterSessionDto = new ClusterSessionDto();

        // Only sessionStart is converted, to a long by Utils.getTimestampToLong. The remaining
        // fields are copied as they are.
        clusterSessionDto.setSessionStart(Utils.getTimestampToLong(entity.getSessionStart()));
        clusterSessionDto.setSessionId(entity.getSessionId());
        clusterSessionDto.setUsername(entity.getUsername());
        clusterSessionDto.setDatabase(entity.getDatabase());
        clusterSessionDto.setState(entity.getState());
        clusterSessionDto.setIdleTime(entity.getIdleTime());
        clusterSessionDto.setQueryText(entity.getQueryText());
        clusterSessionDto.setApplicationName(entity.getApplicationName());

        // The tags are copied into a new LinkedHashMap, so the DTO does not share the entity's map
        // and keeps the source's iteration order. Null tags leave the DTO field unset.
        Map<String, String> map = entity.getTags();
        if (map != null) {
            clusterSessionDto.setTags(new LinkedHashMap<String, String>(map));
        }

        clusterSessionDto.setResourceGroup(entity.getResourceGroup());
        // The waiting reason and waiting-for session id are set only in the V6 mapping.
        clusterSessionDto.setWaitingReason(entity.getWaitingReason());
        clusterSessionDto.setWaitingForSessionId(entity.getWaitingForSessionId());

        return clusterSessionDto;
    }

    @Override
    public ClusterSessionDto fromClusterSessionV7(ClusterSessionV7Entity entity) {
        if (entity == null) {
            return null;
        }

        ClusterSessionDto clusterSessionDto = new ClusterSessionDto();

        // The V7 mapping converts and copies the same fields as V6, up to the resource group.
        clusterSessionDto.setSessionStart(Utils.getTimestampToLong(entity.getSessionStart()));
        clusterSessionDto.setSessionId(entity.getSessionId());
        clusterSessionDto.setUsername(entity.getUsername());
        clusterSessionDto.setDatabase(entity.getDatabase());
        clusterSessionDto.setState(entity.getState());
        clusterSessionDto.setIdleTime(entity.getIdleTime());
        clusterSessionDto.setQueryText(entity.getQueryText());
        clusterSessionDto.setApplicationName(entity.getApplicationName());

        Map<String, String> map = entity.getTags();
        if (map != null) {
            clusterSessionDto.setTags(new LinkedHashMap<String, String>(map));
        }

        // After this line the V7 mapping returns, so waitingReason and waitingForSessionId keep
        // the DTO's default values.
        clusterSessionDto.setResourceGroup(entity.getResourceGroup());

        return clusterSessionDto;
    }
}
