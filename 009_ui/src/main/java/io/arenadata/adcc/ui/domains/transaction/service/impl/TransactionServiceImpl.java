/*
 * Serves transaction data to the UI and runs actions on live transactions, with every call gated
 * by the caller's authorities. Detail, system-metric and id lookups build a CheckRightsDto, first
 * from the details cache and otherwise from the DAO. They hand it to
 * QueryAuthorityUtils.checkRights together with the databases the user may see per cluster. Cancel
 * and terminate resolve cluster and pid the same way and refuse finished transactions and archived
 * clusters before calling the session DAO; reassignment reuses the detail lookup. Counters take
 * their scope from the broadest view role the user holds.
 */
package io.arenadata.adcc.ui.domains.transaction.service.impl;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.sessions.AdbSessionDao;
import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.service.dto.CheckRightsDto;
import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.common.utils.QueryAuthorityUtils;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.configuration.properties.SystemMetricsProperties;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionDao;
import io.arenadata.adcc.ui.domains.transaction.dao.dto.SegmentSystemMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.AbstractTransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.ClusterTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.SegmentTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntityWithMetrics;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionSegmentSystemMetricsRefreshableUIDto;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionCacheService;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionService;
import io.arenadata.adcc.ui.domains.transaction.service.dto.KillPredicate;
import io.arenadata.adcc.ui.domains.transaction.service.dto.TransactionCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.transformer.TransactionSystemMetricsTransformer;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameService;
import io.arenadata.adcc.ui.security.Authorities;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.val;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TransactionServiceImpl implements TransactionService {

    private final TransactionDao transactionDao;
    /**
     * Builds the transaction list predicate from the user together with the list criteria.
     */
    private final CriteriaPredicateFactory<LoggedUserWrapper<TransactionCriteriaDto>, TransactionEntityWithMetrics> criteriaFactory;
    /**
     * Builds the segment-metric predicate, also from the user plus its criteria.
     */
    private final CriteriaPredicateFactory<LoggedUserWrapper<SegmentSystemMetricsCriteriaDto>, SegmentTransactionMetricEntity> segmentTransactionMetricPredicateFactory;
    private final Transformer<AbstractTransactionEntity, TransactionDetailsUIDto> detailTransformer;
    /**
     * Detail DTOs cached by transaction id; lookups here consult it before the DAO, and details
     * loaded from the DAO are put into it.
     */
    private final TransactionCacheService<TransactionDetailsUIDto> cacheService;
    private final ForbiddenUserDbNameService forbiddenUserDbNameService;
    private final TransactionSystemMetricsTransformer systemMetricsTransformer;
    private final AdbSessionDao adbSessionDao;
    private final AdbResourceGroupDao adbResourceGroupDao;
    private final ClusterService clusterService;
    /**
     * Supplies bucket range and interval, whose product is the window handed to the refresh check.
     */
    private final SystemMetricsProperties systemMetricsProperties;

    private static final String TRANSACTION_DOES_NOT_EXIST = "transaction doesn't exist";
    /**
     * Copy of the monitored statuses passed to the counter queries.
     */
    public static final Set<TransactionStatus> MONITORED_STATUSES = new HashSet<>(TransactionStatus.MONITOR_STATUSES);

    @Override
    public <T> Collection<T> getTransactions(UserDetails loggedUser, TransactionCriteriaDto criteriaDto,
                                             Function<TransactionEntityWithMetrics, T> transformer) {
        // Holding any one of the view-query authorities is enough; without one the call ends in
        // AccessDeniedException before the DAO is touched.
        if (Utils.getAuthoritiesFromUserDetails(loggedUser).stream()
                .anyMatch(Authorities.VIEW_QUERY_AUTHORITIES::contains)) {

            final PredicateProvider<TransactionEntityWithMetrics> predicateFactory =
                    criteriaFactory.create(new LoggedUserWrapper<>(loggedUser, criteriaDto));
            // The caller's transformer shapes each row, so one query serves several output types;
            // Stream.toList gives an unmodifiable list.
            return transactionDao.getTransactions(criteriaDto, predicateFactory)
                    .stream()
                    .map(transformer)
                    .toList();
        }
        throw new AccessDeniedException("Access Denied");
    }

    @Override
    public TransactionDetailsUIDto getTransactionDetails(UserDetails loggedUser, long transactionId) {
        // The supplier is lazy: nothing is looked up until the rights check calls it, and it
        // returns null when neither the cache nor the DAO knows the id.
        final Supplier<CheckRightsDto<TransactionDetailsUIDto>> supplier = () ->
                cacheService.get(transactionId)
                        .map(
                                transactionDetailUIDto -> {
                                    // Run time is recomputed from start and end on every cache
                                    // hit, since cache updates can change the cached end time.
                                    transactionDetailUIDto.setRunTime(
                                            Utils.getDurationSeconds(transactionDetailUIDto.getStartTime(), transactionDetailUIDto.getEndTime()));
                                    return new CheckRightsDto<>(
                                            transactionDetailUIDto,
                                            transactionDetailUIDto.getCluster().getId(),
                                            transactionDetailUIDto.getUsername(),
                                            transactionDetailUIDto.getDatabase()
                                    );
                                }
                        )
                        .orElseGet(
                                () ->
                                        Optional.ofNullable(transactionDao.getTransaction(transactionId))
                                                .map(
                                                        entity -> {
                                                            val result = detailTransformer.transform(entity);
                                                            // Caches the freshly built DTO so later lookups can
                                                            // be served from the cache.
                                                            cacheService.put(result);
                                                            return new CheckRightsDto<>(
                                                                    result,
                                                                    result.getCluster().getId(),
                                                                    result.getUsername(),
                                                                    result.getDatabase()
                                                            );
                                                        }
                                                ).orElse(null)
                        );
        return getTransaction(loggedUser, supplier);
    }

    @Override
    public TransactionDetailsSystemMetricsUIDto getSystemMetrics(UserDetails loggedUser, long id) {
        // Only the rights fields are needed here, so the item is null; the cached DTO carries the
        // cluster as an object, while the entity carries a plain id.
        final Supplier<CheckRightsDto<Object>> supplier = () ->
                cacheService.get(id)
                        .map(transaction -> new CheckRightsDto<>(null, transaction.getCluster().getId(), transaction.getUsername(), transaction.getDatabase()))
                        .orElseGet(
                                () -> Optional.ofNullable(transactionDao.getTransaction(id))
                                        .map(query -> new CheckRightsDto<>(null, query.getCluster(), query.getUsername(), query.getDatabase()))
                                        .orElse(null)
                        );

        // Rights are checked before any metrics are read; the value this returns is not used.
        QueryAuthorityUtils.checkRights(forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()), loggedUser, supplier);

        final ClusterTransactionMetricEntity clusterMetrics = transactionDao.getClusterMetrics(id);
        // The refresh decision gets the end time, or null if none is known, and a window of bucket
        // range times interval; for example, a range of 10 and an interval of 60 give 600.
        return systemMetricsTransformer.transform(clusterMetrics, Utils.isSystemMetricsRefreshNeeded(
                getEndTime(id).orElse(null),
                systemMetricsProperties.getBucketRange() * systemMetricsProperties.getInterval()));
    }

    @Override
    public TransactionSegmentSystemMetricsRefreshableUIDto getTransactionSegmentSystemMetrics(UserDetails loggedUser,
                                                                                              Long transactionId,
                                                                                              SegmentSystemMetricsCriteriaUiDto criteriaDto) {
        final Supplier<CheckRightsDto<Object>> supplier = () ->
                cacheService.get(transactionId)
                        .map(transaction -> new CheckRightsDto<>(null, transaction.getCluster().getId(), transaction.getUsername(), transaction.getDatabase()))
                        .orElseGet(
                                () -> Optional.ofNullable(transactionDao.getTransaction(transactionId))
                                        .map(query -> new CheckRightsDto<>(null, query.getCluster(), query.getUsername(), query.getDatabase()))
                                        .orElse(null)
                        );
        QueryAuthorityUtils.checkRights(forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()), loggedUser, supplier);

        // The transaction id is joined to the UI criteria before the predicate is built, and the
        // UI criteria also go to the DAO on their own.
        final PredicateProvider<SegmentTransactionMetricEntity> predicateFactory =
                segmentTransactionMetricPredicateFactory.create(new LoggedUserWrapper<>(
                        loggedUser,
                        new SegmentSystemMetricsCriteriaDto(criteriaDto, transactionId)
                ));
        final Collection<SegmentTransactionMetricEntity> segmentMetrics = transactionDao.listSegmentMetrics(criteriaDto, predicateFactory);
        // Refresh is decided the same way as for cluster metrics.
        return new TransactionSegmentSystemMetricsRefreshableUIDto(systemMetricsTransformer.transformSegmentMetrics(segmentMetrics), Utils.isSystemMetricsRefreshNeeded(
                getEndTime(transactionId).orElse(null),
                systemMetricsProperties.getBucketRange() * systemMetricsProperties.getInterval()));
    }

    @Override
    public long getTransactionId(UserDetails loggedUser, TransactionIdCriteriaDto idCriteriaDto) {
        // Finds the transaction by the given criteria rather than by id, and the found id is the
        // item returned.
        final Supplier<CheckRightsDto<Long>> supplier = () -> {
            final TransactionEntity entity = transactionDao.get(idCriteriaDto);
            return new CheckRightsDto<>(entity.getTransactionId(), entity.getCluster(), entity.getUsername(), entity.getDatabase());
        };
        // When checkRights yields no value, the supplier runs a second time and its item is
        // returned; a null from the supplier becomes IllegalArgumentException.
        return QueryAuthorityUtils.checkRights(forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()),
                        loggedUser, supplier)
                .orElseGet(() -> Optional.ofNullable(supplier.get())
                        .map(CheckRightsDto::getItem)
                        .orElseThrow(() -> new IllegalArgumentException(TRANSACTION_DOES_NOT_EXIST)));
    }

    @Override
    public boolean reassignResourceGroup(final UserDetails loggedUser, final long transactionId, final String newResourceGroup) {
        // Going through getTransactionDetails applies the same rights check and cache-then-DAO
        // lookup before anything is reassigned.
        return Optional.ofNullable(getTransactionDetails(loggedUser, transactionId))
                .map(dto -> {
                    final int clusterId = dto.getCluster().getId();
                    // The reassignment targets the transaction's pid on its cluster, and the DAO's
                    // boolean result is returned as is.
                    return adbResourceGroupDao.reassignQueriesResourceGroup(clusterId, dto.getPid(), newResourceGroup);
                })
                .orElseThrow(() -> new IllegalArgumentException(TRANSACTION_DOES_NOT_EXIST));
    }

    @Override
    public Boolean cancel(UserDetails loggedUser, Long transactionId) {
        // Cancel and terminate differ only in the session DAO call passed to killProcess, which
        // does the status, rights and cluster checks.
        return killProcess(loggedUser, transactionId, (kp) -> adbSessionDao.cancelTransaction(kp.getClusterDto().getId(), kp.getPid()));
    }

    @Override
    public Boolean terminate(UserDetails loggedUser, Long transactionId) {
        return killProcess(loggedUser, transactionId, (kp) -> adbSessionDao.terminateTransaction(kp.getClusterDto().getId(), kp.getPid())
        );
    }

    @Override
    public Map<TransactionStatus, Integer> getCounters(final UserDetails loggedUser) {
        final Collection<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);
        // Roles are tried from broadest to narrowest, so a user holding several gets the widest
        // scope; for example, holding both VIEW_ALL and VIEW_SELF counts across every cluster's
        // databases.
        if (authorities.contains("ROLE_VIEW_ALL_QUERIES")) {
            final Set<ClusterDatabasesDto> clusterDatabases = clusterService.get().stream()
                    .map(ClusterDatabasesDto::fromClusterDto)
                    .collect(Collectors.toSet());
            return transactionDao.getTransactionCountersByAllowedDbNamesAndStatuses(clusterDatabases, MONITORED_STATUSES);
        } else if (authorities.contains("ROLE_VIEW_SOME_QUERIES")) {
            // The allowed map goes from cluster id to database names; each pair becomes one
            // ClusterDatabasesDto.
            final Set<ClusterDatabasesDto> allowedDbNamesByUsername = forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername())
                    .entrySet()
                    .stream()
                    .map(e -> new ClusterDatabasesDto(e.getKey(), e.getValue()))
                    .collect(Collectors.toSet());
            return transactionDao.getTransactionCountersByAllowedDbNamesAndStatuses(allowedDbNamesByUsername, MONITORED_STATUSES);
        } else if (authorities.contains("ROLE_VIEW_SELF_QUERIES")) {
            final Set<ClusterDatabasesDto> clusterDatabases = clusterService.get().stream()
                    .map(ClusterDatabasesDto::fromClusterDto)
                    .collect(Collectors.toSet());
            // Self scope passes every cluster's databases together with the caller's username.
            return transactionDao.getSelfCountersByStatus(loggedUser.getUsername(), clusterDatabases, MONITORED_STATUSES);
        } else {
            // A user with none of the three view roles gets no counters.
            throw new AccessDeniedException("Access Denied");
        }
    }

    private Optional<Timestamp> getEndTime(final Long transactionId) {
        // A cached DTO with a null end time maps to empty, so the DAO is asked in that case as
        // well as on a cache miss.
        return cacheService.get(transactionId)
                .map(TransactionDetailsUIDto::getEndTime)
                .or(() -> transactionDao.getEndTimeByTransactionId(transactionId));
    }

    private <T> T getTransaction(final UserDetails loggedUser, final Supplier<CheckRightsDto<T>> targetSupplier) {
        // Returns the item from checkRights when present; otherwise the supplier runs again, and a
        // null result becomes IllegalArgumentException with the does-not-exist message.
        return QueryAuthorityUtils.checkRights(forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()), loggedUser, targetSupplier)
                .orElseGet(() -> Optional.ofNullable(targetSupplier.get())
                        .map(CheckRightsDto::getItem)
                        .orElseThrow(() -> new IllegalArgumentException(TRANSACTION_DOES_NOT_EXIST)));
    }

    private boolean killProcess(final UserDetails loggedUser, final Long transactionId, final Predicate<KillPredicate> func) {
        // Both branches run the same checks in the same order: final status, kill rights, then a
        // cluster that must not be archived. Only a transaction that passes all three reaches
        // func.
        return cacheService.get(transactionId)
                .map(
                        transaction -> {
                            // A status in the history set means the transaction already has a
                            // final status and cannot be cancelled or terminated; an unknown
                            // status name makes valueOf throw.
                            if (TransactionStatus.HISTORY_STATUSES.contains(TransactionStatus.valueOf(transaction.getStatus()))) {
                                throw new IllegalArgumentException("The transaction already has a final status");
                            }
                            if (mayKill(loggedUser, transaction.getUsername(), transaction.getCluster().getId(), transaction.getDatabase())) {
                                return func.test(new KillPredicate(getActiveCluster(transaction.getCluster().getId()), transaction.getPid()));
                            } else {
                                throw new AccessDeniedException("Access Denied");
                            }
                        }
                )
                .orElseGet(
                        () -> {
                            // On a cache miss the DAO must know the id; otherwise the call fails
                            // with IllegalArgumentException naming the id.
                            final TransactionEntity transaction = Optional.ofNullable(transactionDao.getTransaction(transactionId))
                                    .orElseThrow(() -> new IllegalArgumentException(String.format("transaction with id = %s isn't exist", transactionId)));
                            if (TransactionStatus.HISTORY_STATUSES.contains(TransactionStatus.valueOf(transaction.getStatus()))) {
                                throw new IllegalArgumentException("The transaction already has a final status");
                            }
                            // The entity holds the cluster as a plain id, unlike the cached DTO.
                            if (mayKill(loggedUser, transaction.getUsername(), transaction.getCluster(), transaction.getDatabase())) {
                                return func.test(new KillPredicate(getActiveCluster(transaction.getCluster()), transaction.getPid()));
                            } else {
                                throw new AccessDeniedException("Access Denied");
                            }
                        }
                );
    }

    private boolean mayKill(final UserDetails loggedUser, final String username, final Integer clusterId, final String database) {
        final List<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);
        // && binds tighter than ||, so three cases allow a kill: kill-all, an own transaction with
        // kill-self, or kill-some with the database allowed on that cluster. A cluster missing
        // from the allowed map counts as having no allowed databases. For example, kill-some on
        // cluster 3 allowing only db1 refuses a transaction on db2.
        return authorities.contains("ROLE_KILL_ALL_QUERIES") ||
                loggedUser.getUsername().equals(username) && authorities.contains("ROLE_KILL_SELF_QUERIES") ||
                authorities.contains("ROLE_KILL_SOME_QUERIES") &&
                        forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername())
                                .getOrDefault(clusterId, Collections.emptySet()).contains(database);
    }

    public ClusterDto getActiveCluster(Integer clusterId) {
        // Actions on queries of archived clusters are refused before any session call; otherwise
        // the DTO is returned for the kill predicate.
        ClusterDto clusterDto = clusterService.getById(clusterId);
        if (clusterDto.isArchived()) {
            throw new IllegalArgumentException("Unable to perform actions on archive cluster queries");
        }
        return clusterDto;
    }
}
