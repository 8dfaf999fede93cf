/*
 * Builds the service DTO for a forbidden-database request. For each entity in the request it looks
 * up the cluster by id through ClusterService to get the cluster name, and turns the entity's
 * database array into a list. The resulting collection is paired with the request's username.
 */
package io.arenadata.adcc.ui.domains.user.transformer;

import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.user.service.dto.ForbiddenUserDbNameDto;
import io.arenadata.adcc.ui.domains.user.transformer.dto.ForbiddenUserDbNameRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ForbiddenUsrDbTransformer implements Transformer<ForbiddenUserDbNameRequest, ForbiddenUserDbNameDto> {

    private final ClusterService clusterService;

    @Override
    public ForbiddenUserDbNameDto transform(ForbiddenUserDbNameRequest request) {
        // getById is called once per entity, so a cluster id that appears in several entities is
        // looked up again each time.
        Collection<ClusterDatabasesDto> clusterDatabasesDtos = request.getEntities().stream()
                .map(e -> new ClusterDatabasesDto(e.getClusterId(), clusterService.getById(e.getClusterId()).getName(), Arrays.asList(e.getDatabases())))
                .collect(Collectors.toList());
        return new ForbiddenUserDbNameDto(request.getUsername(), clusterDatabasesDtos);
    }

}
