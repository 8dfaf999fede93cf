/*
 * Audit advice around the cluster REST controllers. Each @Around method intercepts one controller
 * call, reads its arguments by position and snapshots whatever the audit entry needs before the
 * call. It then hands the join point, the caller's username and a callback to the inherited
 * execute, which supplies the info and result the callback receives; each callback ignores result
 * and forwards info to AuditClusterService or AuditExportService. Argument 0 is always treated as
 * the logged-in UserDetails, and a null one becomes an empty username. Every lookup happens before
 * execute, so callbacks see the earlier state; reordering controller parameters breaks the
 * positional casts.
 */
package io.arenadata.adcc.ui.domains.cluster.aspect;

import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterService;
import io.arenadata.adcc.ui.domains.audit.service.AuditExportService;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterCreateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateDatabasesUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

@Aspect
public class AuditClusterAspect extends AuditAbstractAspect {

    /**
     * Target of every cluster audit callback here except the export databases one.
     */
    private final AuditClusterService auditClusterService;
    private final ClusterService clusterService;
    /**
     * Used only by setExportDatabases.
     */
    private final AuditExportService auditExportService;
    /**
     * Used only for the ClusterEntity lookup in setExportDatabases.
     */
    private final ClusterDao clusterDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.create(..))")
    public Object create(final ProceedingJoinPoint joinPoint) {
        // A new cluster has no earlier state, so only the request DTO from argument 1 reaches the
        // audit call.
        ClusterCreateUIDto dto = (ClusterCreateUIDto) joinPoint.getArgs()[1];

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.create(info, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.update(..))")
    public Object update(final ProceedingJoinPoint joinPoint) {
        // Casting the Object argument to int unboxes an Integer, so a null id throws
        // NullPointerException and any other type throws ClassCastException.
        int clusterId = (int) joinPoint.getArgs()[1];
        ClusterUpdateUIDto dto = (ClusterUpdateUIDto) joinPoint.getArgs()[2];
        // Read before execute so the audit gets the stored cluster as it was, next to the
        // requested changes in the DTO.
        ClusterDto entity = clusterService.getById(clusterId);

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.update(info, entity, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.updateDatabases(..))")
    public Object updateDatabases(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        ClusterUpdateDatabasesUIDto dto = (ClusterUpdateDatabasesUIDto) joinPoint.getArgs()[2];
        // Same before-snapshot as update, paired here with the database list change.
        ClusterDto entity = clusterService.getById(clusterId);

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.updateDatabases(info, entity, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ExportMetricsRestController.setExportDatabases(..))")
    public Object setExportDatabases(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        Collection<String> databases = (Collection<String>) joinPoint.getArgs()[2];
        // Unlike the other advices, this reads a ClusterEntity through ClusterDao, the type
        // AuditExportService.setExportDatabases takes.
        ClusterEntity cluster = clusterDao.get(clusterId);
        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditExportService.setExportDatabases(info, cluster, databases));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.delete(..))")
    public Object delete(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        // Captured up front so the audit record still carries the cluster's details after the
        // controller has acted on it.
        ClusterDto entity = clusterService.getById(clusterId);

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.delete(info, entity));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.recreateCluster(..))")
    public Object recreateCluster(final ProceedingJoinPoint joinPoint) {
        FetchAndCreateClusterUIDto dto = (FetchAndCreateClusterUIDto) joinPoint.getArgs()[1];
        // A lambda cannot assign a local variable, so this holder carries the default cluster's id
        // out of the stream; it stays null when the URL is blank or no match is default.
        AtomicReference<Integer> defaultClusterId = new AtomicReference<>(null);

        // Active clusters whose JDBC URL, without the database part, matches the new connection
        Collection<ClusterDto> oldClusters = Optional.ofNullable(dto.getConnection().getUrl())
                .filter(url -> !url.isBlank())
                .map(jdbcUrl -> jdbcUrl.substring(0, jdbcUrl.lastIndexOf("/")))
                .map(jdbcUrl -> clusterService.get().stream()
                        .filter(cluster -> {
                            String clusterUrl = cluster.getConnectionDto().getJdbcUrl();
                            return !cluster.isArchived() && jdbcUrl.equals(clusterUrl.substring(0, clusterUrl.lastIndexOf("/")));
                        })
                        .peek(cluster -> {
                            // peek runs as collect pulls each match, so the id is set before
                            // execute; if several matches are default, the last one returned by
                            // clusterService.get() wins.
                            if (cluster.isDefault()) {
                                defaultClusterId.set(cluster.getId());
                            }
                        })
                        .collect(Collectors.toUnmodifiableList()))
                .orElse(List.of());

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.recreateCluster(info, oldClusters, defaultClusterId.get(), dto));
    }


    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.updateJdbcUrl(..))")
    public Object updateJdbcUrl(final ProceedingJoinPoint joinPoint) {
        String clusterName = (String) joinPoint.getArgs()[1];
        // Looked up by the cluster name in argument 1 rather than an id, before the new connection
        // reaches execute.
        ClusterDto entity = clusterService.getByName(clusterName);
        DatabaseConnectionUIDto dto = (DatabaseConnectionUIDto) joinPoint.getArgs()[2];

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.updateJdbcUrl(info, entity, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.setClusterDefault(..))")
    public Object setDefault(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        // Both the current default and the requested one are read before execute, so the audit can
        // record the switch from one to the other.
        ClusterDto oldDefault = clusterService.getDefault();
        ClusterDto newDefault = clusterService.getById(clusterId);

        return execute(joinPoint, Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> auditClusterService.setDefault(info, oldDefault, newDefault));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.activate(..))")
    public Object activate(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        ClusterDto entity = clusterService.getById(clusterId);
        String username = Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");

        // activate sends setArchive with false and archive sends it with true; apart from that
        // flag the two advices are identical.
        return execute(joinPoint, username, (info, result) -> auditClusterService.setArchive(info, entity, false));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.archive(..))")
    public Object archive(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        ClusterDto entity = clusterService.getById(clusterId);
        String username = Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");

        return execute(joinPoint, username, (info, result) -> auditClusterService.setArchive(info, entity, true));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ClusterRestController.setGucs(..))")
    public Object setGucs(final ProceedingJoinPoint joinPoint) {
        int clusterId = (int) joinPoint.getArgs()[1];
        ClusterDto cluster = clusterService.getById(clusterId);
        Map<String, String> gucs = (Map<String, String>) joinPoint.getArgs()[2];
        // Current GUC values keyed by name, read before execute so they can be set against the
        // requested ones; a duplicate name makes Collectors.toMap throw IllegalStateException and
        // a null value throws NullPointerException.
        Map<String, String> oldGucs = clusterService.getClusterGucs(clusterId).stream()
                .collect(Collectors.toMap(ClusterGucDto::getName, ClusterGucDto::getValue));
        String username = Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");

        // Only the cluster name, not the whole DTO, goes to the audit call.
        return execute(joinPoint, username, (info, result) -> auditClusterService.setGuc(info, gucs, oldGucs, cluster.getName()));
    }

    public AuditClusterAspect(final AuditClusterService auditClusterService,
                              final ClusterService clusterService,
                              final AuditExportService auditExportService,
                              final ClusterDao clusterDao) {
        this.auditClusterService = auditClusterService;
        this.clusterService = clusterService;
        this.auditExportService = auditExportService;
        this.clusterDao = clusterDao;
    }
}
