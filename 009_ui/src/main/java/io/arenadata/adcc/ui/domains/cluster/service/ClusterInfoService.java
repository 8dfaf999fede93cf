/*
 * Declares two lookups against a cluster described by a connection DTO: its database names and its
 * version string.
 */
package io.arenadata.adcc.ui.domains.cluster.service;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterConnectionDto;

import java.util.Collection;

public interface ClusterInfoService {

    Collection<String> fetchDatabases(ClusterConnectionDto dto);

    String getVersion(ClusterConnectionDto dto);

}
