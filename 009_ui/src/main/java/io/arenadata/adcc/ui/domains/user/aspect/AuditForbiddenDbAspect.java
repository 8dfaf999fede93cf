/*
 * Writes audit records for changes to the per-user, per-cluster forbidden database lists made
 * through the REST controller. Each advice reads the stored rows through ForbiddenUserDbNameDao
 * before it hands the call to the inherited execute. The callback can then compare the request
 * with the earlier state and pass created, updated and deleted rows to AuditForbiddenDbService.
 * The acting user comes from argument 0 and is reduced to a name.
 */
package io.arenadata.adcc.ui.domains.user.aspect;

import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditForbiddenDbService;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.user.dao.ForbiddenUserDbNameDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbNameUIDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Audits the forbidden databases set through ForbiddenUserDbNameRestController. The stored rows
 * are read before the call; per user and cluster a new row is audited as created, a changed one
 * as updated and one no longer sent as deleted.
 */
@Aspect
public class AuditForbiddenDbAspect extends AuditAbstractAspect {
    private final AuditForbiddenDbService auditForbiddenDbService;
    private final ForbiddenUserDbNameDao forbiddenUserDbNameDao;

    /**
     * Arguments: acting user, users with their clusters and databases.
     */
    @SuppressWarnings("unchecked")
    @Around("execution(* io.arenadata.adcc.ui.domains.user.rest.controller.ForbiddenUserDbNameRestController.forbidUserAccess(..))")
    public Object forbid(final ProceedingJoinPoint joinPoint) {
        final Collection<ForbiddenUserDbNameUIDto> dtos = (Collection<ForbiddenUserDbNameUIDto>) joinPoint.getArgs()[1];
        // The request may name the same user more than once, so usernames are made distinct before
        // the outer toMap, which would otherwise throw on a duplicate key. The inner toMap cannot
        // collide, because the cluster id and the username together form the row's key.
        final Map<String, Map<Integer, ForbiddenUserDbNameEntity>> before = dtos.stream()
                .map(ForbiddenUserDbNameUIDto::getUsername)
                .distinct()
                .collect(Collectors.toMap(Function.identity(), username -> forbiddenUserDbNameDao.getByUsername(username).stream()
                        .collect(Collectors.toMap(ForbiddenUserDbNameEntity::getClusterId, Function.identity()))));
        return execute(joinPoint, getUsername(joinPoint), (info, result) -> dtos.forEach(dto -> {
            // Never null here: every username in the request was put into the before map, even
            // when it has no stored rows.
            final Map<Integer, ForbiddenUserDbNameEntity> stored = before.get(dto.getUsername());
            // a request rejected by validation may lack the clusters: then only the username is recorded
            final Collection<ClusterUIDto> clusters = Optional.ofNullable(dto.getClusters()).orElse(List.of());
            // && binds tighter than ||, so this branch covers a missing cluster list, or an empty
            // list for a user who had nothing stored. An empty list for a user with stored rows
            // goes on, and every stored row is then audited as deleted.
            if (dto.getClusters() == null || clusters.isEmpty() && stored.isEmpty()) {
                auditForbiddenDbService.create(info, dto.getUsername());
                return;
            }
            // Example: stored clusters are 1 and 2, and sent clusters are 2 and 3. Cluster 2 is
            // audited as updated against its old row and cluster 3 as created, and the loop below
            // audits cluster 1 as deleted.
            clusters.forEach(cluster -> Optional.ofNullable(stored.get(cluster.getId())).ifPresentOrElse(
                    entity -> auditForbiddenDbService.update(info, entity, cluster),
                    () -> auditForbiddenDbService.create(info, dto.getUsername(), cluster)));
            final Set<Integer> sent = clusters.stream().map(ClusterUIDto::getId).collect(Collectors.toSet());
            stored.values().stream()
                    .filter(entity -> !sent.contains(entity.getClusterId()))
                    .forEach(entity -> auditForbiddenDbService.delete(info, entity));
        }));
    }

    /**
     * Arguments: acting user, username whose rows are deleted.
     */
    @Around("execution(* io.arenadata.adcc.ui.domains.user.rest.controller.ForbiddenUserDbNameRestController.deleteForbidUserAccess(..))")
    public Object delete(final ProceedingJoinPoint joinPoint) {
        // The rows are read before the call, because afterwards they are gone. Each row read here
        // is audited as deleted, and a user with no rows gets no record.
        final Collection<ForbiddenUserDbNameEntity> before = forbiddenUserDbNameDao.getByUsername((String) joinPoint.getArgs()[1]);
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.forEach(entity -> auditForbiddenDbService.delete(info, entity)));
    }

    /**
     * Argument 0 is the acting user; when it is absent, the audit gets an empty name.
     */
    private static String getUsername(final ProceedingJoinPoint joinPoint) {
        return Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");
    }

    public AuditForbiddenDbAspect(final AuditForbiddenDbService auditForbiddenDbService,
                                  final ForbiddenUserDbNameDao forbiddenUserDbNameDao) {
        this.auditForbiddenDbService = auditForbiddenDbService;
        this.forbiddenUserDbNameDao = forbiddenUserDbNameDao;
    }
}
