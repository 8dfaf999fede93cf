/*
 * Audit advice for terminating a cluster session. It reads the user, cluster id and session id
 * from the controller's first three arguments and loads the cluster and the session before calling
 * the inherited execute. The callback it passes to execute records the termination under the
 * cluster name.
 */
package io.arenadata.adcc.ui.domains.cluster.aspect;

import io.arenadata.adcc.querydb.sessions.ClusterSessionDao;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterSessionService;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

@Aspect
public class AuditClusterSessionAspect extends AuditAbstractAspect {

    private final AuditClusterSessionService auditClusterSessionService;
    private final ClusterDao clusterDao;
    private final ClusterSessionDao clusterSessionDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterSessionRestController.terminate(..))")
    public Object terminate(final ProceedingJoinPoint joinPoint) {
        // Cast straight from argument 0 with no empty-name fallback, unlike the cluster advices,
        // so the getUsername call below needs a non-null user.
        final var loggedUser = (UserDetails) joinPoint.getArgs()[0];
        final var clusterId = (int) joinPoint.getArgs()[1];
        final var sessionId = (int) joinPoint.getArgs()[2];
        final var cluster = clusterDao.get(clusterId);
        // Wrapped in Optional so that when getSession returns null the termination is not audited;
        // the lookup runs before execute, so the callback gets the session as it was first read.
        final var session = Optional.ofNullable(clusterSessionDao.getSession(clusterId, sessionId));

        return execute(joinPoint,
                loggedUser.getUsername(),
                (info, result) -> {
                    session.ifPresent(
                            val -> auditClusterSessionService.terminate(
                                    info,
                                    val,
                                    cluster.getClusterName()));
                });
    }

    public AuditClusterSessionAspect(final AuditClusterSessionService auditClusterSessionService,
                                     final ClusterDao clusterDao,
                                     final ClusterSessionDao clusterSessionDao) {
        this.auditClusterSessionService = auditClusterSessionService;
        this.clusterDao = clusterDao;
        this.clusterSessionDao = clusterSessionDao;
    }
}
