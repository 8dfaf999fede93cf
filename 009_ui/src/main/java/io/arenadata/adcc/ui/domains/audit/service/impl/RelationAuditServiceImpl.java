/*
 * Serves relation access statistics read from RelationStatisticDao, reshaped into UI DTOs. The
 * three list queries map each DAO row one to one into a UI object and return an unmodifiable list.
 * Each one converts the row's last-access time with getTime() into a number. The detailed query
 * looks up a single cluster, database, schema and relation tuple and throws
 * ResourceNotFoundException when the DAO returns null. The only state is the DAO, passed in
 * through the constructor.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.domains.audit.dao.RelationStatisticDao;
import io.arenadata.adcc.ui.domains.audit.rest.dto.DetailedRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.TimeAccessedTotalUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.service.RelationAuditService;

import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Service;

import static java.util.stream.Collectors.toUnmodifiableList;

@Service
public class RelationAuditServiceImpl implements RelationAuditService {

    /**
     * Source of every statistic; the class holds no other state.
     */
    private final RelationStatisticDao relationStatisticDao;

    @Override
    public Collection<RelationAuditUIDto> get(int clusterId, RelationAuditCriteriaDto criteriaDto) {
        // Filtering is left entirely to the DAO through the criteria. Each row must carry a
        // last-access time, because getTime() on a null value would throw.
        return relationStatisticDao.get(clusterId, criteriaDto)
                .stream()
                .map(dto -> new RelationAuditUIDto(dto.getDatabase(),
                        dto.getSchema(),
                        dto.getRelation(),
                        dto.getTimesAccessed(),
                        dto.getLastAccessAt().getTime()))
                .collect(toUnmodifiableList());
    }

    @Override
    public Collection<SecuredRelationAuditUIDto> getSecured(final int clusterId, final SecuredRelationAuditCriteriaDto criteriaDto) {
        // Rows are per user: accesses in the row, the last access and a total count, in the order
        // the DAO returns them.
        return relationStatisticDao.getSecured(clusterId, criteriaDto)
                .stream()
                .map(daoDto -> new SecuredRelationAuditUIDto(daoDto.getUsername(),
                        daoDto.getTimeAccessed(),
                        daoDto.getLastAccess().getTime(),
                        daoDto.getTotalAccessed()))
                .collect(toUnmodifiableList());
    }

    @Override
    public Collection<UserSecuredRelationAuditUIDto> getUserSecured(final String username,
                                                                    final UserSecuredRelationAuditCriteriaDto criteriaDto) {
        // Restricts results to one username across clusters, so each row also carries its cluster,
        // database, schema and relation.
        return relationStatisticDao.getUserSecured(username, criteriaDto)
                .stream()
                .map(daoDto -> new UserSecuredRelationAuditUIDto(daoDto.getCluster(),
                        daoDto.getDatabase(),
                        daoDto.getSchema(),
                        daoDto.getRelation(),
                        daoDto.getTimeAccessed(),
                        daoDto.getLastAccess().getTime(),
                        daoDto.getTotalAccessed()))
                .collect(toUnmodifiableList());
    }

    @Override
    public DetailedRelationAuditUIDto getDetailed(final int cluster, final String database, final String schema, final String relation) {
        // Schema and relation in the result are echoed from the arguments, not read from the DAO
        // row, and the database is not included. The three totals cover today, this week and this
        // month. A null from the DAO becomes a not-found error; for example cluster 3, database
        // "db", schema "public", relation "t" gives a message naming that tuple.
        return Optional.ofNullable(relationStatisticDao.getDetailed(cluster, database, schema, relation))
                .map(result -> new DetailedRelationAuditUIDto(schema,
                        relation,
                        new TimeAccessedTotalUIDto(result.getTotalAccessedToday(),
                                result.getTotalAccessedThisWeek(),
                                result.getTotalAccessedThisMonth()),
                        result.getLastAccessAt().getTime()))
                .orElseThrow(() -> new ResourceNotFoundException(String.format(
                        "Relational statistic for tuple cluster: '%s', database: '%s', schema: '%s', relation: '%s' doesn't exist",
                        cluster,
                        database,
                        schema,
                        relation)));

    }

    public RelationAuditServiceImpl(final RelationStatisticDao relationStatisticDao) {
        this.relationStatisticDao = relationStatisticDao;
    }
}
