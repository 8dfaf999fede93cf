/*
 * Builds the filter for a query group listing from the logged-in user, the criteria and the
 * configured activity threshold, runs it through QueryGroupDao and maps each entity to a DTO.
 * Details and short statistics are looked up by group id. For statistics, the requested interval
 * picks minute or hourly data. An empty lookup becomes ResourceNotFoundException.
 */
package io.arenadata.adcc.ui.domains.querygroup.service;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.domains.querygroup.dao.QueryGroupDao;
import io.arenadata.adcc.ui.domains.querygroup.dao.ShortQueryGroupStatisticDao;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupEntity;
import io.arenadata.adcc.ui.domains.querygroup.factory.QueryGroupCriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.querygroup.mapper.QueryGroupMapper;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.Interval;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupCriteriaDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDetailsDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.ShortQueryGroupStatisticDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import java.util.Collection;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-side service for query groups. It maps DAO rows to DTOs and turns a missing group or
 * statistic into ResourceNotFoundException. The mapping reads the lazy cluster and plan, so it runs
 * in a read-only transaction.
 */
@Service
@Transactional(readOnly = true)
public class QueryGroupService {
    /**
     * Read from config.query-group.activity-threshold, which has no default, so startup fails
     * without it. It is passed unchanged to the predicate factory on every listing call, together
     * with isActiveGroup.
     */
    private final int activityThreshold;
    private final QueryGroupCriteriaPredicateFactory predicateFactory;
    private final QueryGroupDao queryGroupDao;
    private final QueryGroupMapper queryGroupMapper;
    private final ShortQueryGroupStatisticDao shortQueryGroupStatisticDao;

    public QueryGroupService(
        @Value("${config.query-group.activity-threshold}") int activityThreshold,
        QueryGroupCriteriaPredicateFactory predicateFactory,
        QueryGroupDao queryGroupDao,
        QueryGroupMapper queryGroupMapper,
        ShortQueryGroupStatisticDao shortQueryGroupStatisticDao
    ) {
        this.activityThreshold = activityThreshold;
        this.predicateFactory = predicateFactory;
        this.queryGroupDao = queryGroupDao;
        this.queryGroupMapper = queryGroupMapper;
        this.shortQueryGroupStatisticDao = shortQueryGroupStatisticDao;
    }

    /**
     * The criteria are used twice: inside the wrapper for the predicate factory, and directly by
     * the DAO. An empty DAO result gives an empty unmodifiable list, not an exception.
     */
    public Collection<QueryGroupDto> getQueryGroups(UserDetails loggedUser, QueryGroupCriteriaDto criteriaDto, boolean isActiveGroup) {
        final PredicateProvider<QueryGroupEntity> predicateProvider = predicateFactory.create(
            new LoggedUserWrapper<>(loggedUser, criteriaDto),
            activityThreshold,
            isActiveGroup
        );

        return queryGroupDao.getQueryGroups(criteriaDto, predicateProvider)
            .stream()
            .map(queryGroupMapper::toQueryGroupDto)
            .toList();
    }

    /**
     * An unknown id raises ResourceNotFoundException, and the message carries that id.
     */
    public QueryGroupDetailsDto getShortQueryGroupDetails(int groupId) {
        return queryGroupDao.getQueryGroupDetails(groupId)
            .map(queryGroupMapper::toQueryGroupDetailsDto)
            .orElseThrow(() -> new ResourceNotFoundException("No query group found with id: " + groupId));
    }

    public ShortQueryGroupStatisticDto getShortQueryGroupStatistic(int groupId, Interval interval) {
        // Only LAST_HOUR reads per-minute statistics; every other interval reads hourly ones. Both
        // get the interval's duration. The interval must not be null, because getDuration is
        // called on it in either branch.
        final Optional<ShortQueryGroupStatisticDto> result = Interval.LAST_HOUR.equals(interval)
            ? shortQueryGroupStatisticDao.getShortQueryGroupMinuteStatistic(
            groupId, interval.getDuration()
        )
            : shortQueryGroupStatisticDao.getShortQueryGroupHourStatistic(
            groupId, interval.getDuration()
        );

        // The message uses interval.getValue(), not the enum name, for example "for groupId: 5 for
        // " followed by that value.
        return result.orElseThrow(() -> new ResourceNotFoundException(
            String.format("No short query group statistic found for groupId: %d for %s",
                groupId,
                interval.getValue()
            )));
    }
}
