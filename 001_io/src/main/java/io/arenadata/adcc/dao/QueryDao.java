/*
 * Finds query id and label pairs by transaction identifiers, or a single pair by its label.
 */
package io.arenadata.adcc.dao;

import io.arenadata.adcc.dto.query.QueryIdLabelDto;

import java.util.Collection;
import java.util.Optional;

public interface QueryDao {

    Collection<QueryIdLabelDto> getQueryByTransaction(int lxId, int cluster, int backendId, int tmId);

    Optional<QueryIdLabelDto> getByLabel(String label);
}
