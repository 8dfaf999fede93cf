/*
 * Maps session entities of the V6 and V7 variants onto a single ClusterSessionDto. The two typed
 * methods copy matching fields and convert sessionStart through the Utils method qualified as
 * timestampToLong. toClusterSessionDto chooses between them by the runtime type of the entity.
 */
package io.arenadata.adcc.ui.domains.cluster.mapper;

import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.querydb.v6.ClusterSessionV6Entity;
import io.arenadata.adcc.querydb.v7.ClusterSessionV7Entity;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(
        componentModel = "spring",
        uses = Utils.class,
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface ClusterSessionMapper {
    /**
     * instanceof is false for null, so a null entity, like any other subtype, returns null.
     */
    default ClusterSessionDto toClusterSessionDto(ClusterSessionEntity entity) {
        if (entity instanceof ClusterSessionV6Entity e) {
            return fromClusterSessionV6(e);
        }
        if (entity instanceof ClusterSessionV7Entity e) {
            return fromClusterSessionV7(e);
        }
        return null;
    }

    /**
     * sessionStart is named here because it needs conversion. Other fields map by matching names.
     */
    @Mapping(source = "entity.sessionStart", target = "sessionStart", qualifiedByName = "timestampToLong")
    ClusterSessionDto fromClusterSessionV6(ClusterSessionV6Entity entity);

    @Mapping(source = "entity.sessionStart", target = "sessionStart", qualifiedByName = "timestampToLong")
    ClusterSessionDto fromClusterSessionV7(ClusterSessionV7Entity entity);
}
