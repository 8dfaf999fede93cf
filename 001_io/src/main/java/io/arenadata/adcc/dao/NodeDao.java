/*
 * Looks up either the node ids or the full node records that belong to one query.
 */
package io.arenadata.adcc.dao;

import io.arenadata.adcc.dto.node.NodeDto;

import java.util.Collection;

public interface NodeDao {

    Collection<Integer> getNodeIdsByQueryId(long queryId);

    Collection<NodeDto> getNodesByQueryId(long queryId);

}
