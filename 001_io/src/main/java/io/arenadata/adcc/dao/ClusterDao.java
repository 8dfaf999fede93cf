/*
 * Lists active cluster ids and fetches one cluster's segment topology by id.
 */
package io.arenadata.adcc.dao;

import io.arenadata.adcc.dto.cluster.SegmentDto;

import java.util.Collection;

public interface ClusterDao {

    Collection<Integer> getActiveClusterIds();

    Collection<SegmentDto> getClusterTopology(int id);
}
