/*
 * Caches spill figures per query label as a map from segment id to QuerySegmentSpillDto. update
 * walks each QuerySpillUpdate, builds a new map or merges into the one already cached, and puts
 * the result back. get returns that same map instance, so a caller holding it sees later merges.
 */
package io.arenadata.adcc.ui.domains.query.service.impl;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.domains.query.mapper.QueryMapper;
import io.arenadata.adcc.ui.domains.query.service.QuerySegmentSpillsCacheService;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.cache2k.Cache;
import org.springframework.stereotype.Service;

@Service
public class QuerySegmentSpillsCacheServiceImpl implements QuerySegmentSpillsCacheService {

    private final Cache<String, Map<Integer, QuerySegmentSpillDto>> querySpillsCache;
    private final QueryMapper queryMapper;

    @Override
    public Optional<Map<Integer, QuerySegmentSpillDto>> get(String queryLabel) {
        return Optional.ofNullable(querySpillsCache.get(queryLabel));
    }

    @Override
    public void update(UIModel.QuerySpillUpdates updates) {
        updates.getQuerySpillUpdateList().forEach(update ->
                querySpillsCache.put(update.getQueryLabel(), createSpillCacheValue(update))
        );
    }

    private Map<Integer, QuerySegmentSpillDto> createSpillCacheValue(UIModel.QuerySpillUpdates.QuerySpillUpdate update) {
        var queryLabel = update.getQueryLabel();
        // Reads the current mapping, so spills for segments absent from this update are kept.
        var cachedSpills = querySpillsCache.peek(queryLabel);
        if (cachedSpills == null) {
            // First update for a label: toMap throws IllegalStateException if the same segment id
            // appears twice in one update.
            return update.getSpillsList().stream()
                    .map(spill -> queryMapper.toQuerySegmentSpillDTO(queryLabel, spill))
                    .collect(Collectors.toMap(QuerySegmentSpillDto::getSegId, Function.identity()));
        }
        // Merges in place, silently replacing entries with the same segment id. The same map
        // instance is returned and put back, so a later update for that label in one batch builds
        // on an earlier one.
        update.getSpillsList().forEach(spill ->
                cachedSpills.put(spill.getSegId(), queryMapper.toQuerySegmentSpillDTO(queryLabel, spill))
        );
        return cachedSpills;
    }

    public QuerySegmentSpillsCacheServiceImpl(final Cache<String, Map<Integer, QuerySegmentSpillDto>> querySpillsCache,
                                              final QueryMapper queryMapper) {
        this.querySpillsCache = querySpillsCache;
        this.queryMapper = queryMapper;
    }
}
