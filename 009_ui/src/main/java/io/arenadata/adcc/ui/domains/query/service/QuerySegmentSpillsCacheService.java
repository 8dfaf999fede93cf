/*
 * Contract for caching spill figures per query label, each as an integer-keyed map, refreshed from
 * spill update batches.
 */
package io.arenadata.adcc.ui.domains.query.service;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import java.util.Map;
import java.util.Optional;

public interface QuerySegmentSpillsCacheService {
    Optional<Map<Integer, QuerySegmentSpillDto>> get(String queryLabel);

    void update(UIModel.QuerySpillUpdates query);
}
