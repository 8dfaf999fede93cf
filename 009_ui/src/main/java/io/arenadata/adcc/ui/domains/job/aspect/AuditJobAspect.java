/*
 * Wraps four settings endpoints, those that update or disable the export and data cleanup
 * policies, so each call is recorded by the audit service. Each advice reads the logged-in user
 * from the first argument, and the update advices also read the new policy from the second. It
 * then hands the join point, the username and an audit callback to the inherited execute. The
 * update advices fetch the current policy before that call, so the audit can compare old with new.
 */
package io.arenadata.adcc.ui.domains.job.aspect;

import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditJobService;
import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;
import io.arenadata.adcc.ui.domains.job.service.DataCleanupService;
import io.arenadata.adcc.ui.domains.job.service.ExportService;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

@Aspect
public class AuditJobAspect extends AuditAbstractAspect {
    private final AuditJobService auditJobService;
    private final ExportService exportService;
    private final DataCleanupService dataCleanupService;

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ExportMetricsRestController.setPolicy(..))")
    public Object updateExport(final ProceedingJoinPoint joinPoint) {

        // Relies on the controller signature, with argument 0 as the user and argument 1 as the
        // policy; a different type at either position fails with ClassCastException.
        final ExportPolicyUIDto newPolicy = (ExportPolicyUIDto) joinPoint.getArgs()[1];
        // Read before execute runs, so it holds the policy as it was when the request arrived, not
        // the one the endpoint stores.
        final ExportJobInfoUIDto oldPolicy = exportService.getPolicy();

        return execute(joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0]).map(loggedUser -> ((UserDetails) loggedUser)
                        .getUsername()).orElse(""),
                ((info, result) -> auditJobService.updateExport(info, oldPolicy, newPolicy)));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.cluster.rest.controller.ExportMetricsRestController.disable(..))")
    public Object disableExport(final ProceedingJoinPoint joinPoint) {
        // No policy argument is read here; the callback receives only the audit info.
        return execute(joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0]).map(loggedUser -> ((UserDetails) loggedUser)
                        .getUsername()).orElse(""),
                ((info, result) -> auditJobService.disableExport(info)));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.job.rest.controller.SettingsRestController.setDataCleanupPolicy(..))")
    public Object updateDataCleanup(final ProceedingJoinPoint joinPoint) {

        final QueryTimePolicyUIDto newPolicy = (QueryTimePolicyUIDto) joinPoint.getArgs()[1];
        // Same ordering as in updateExport: the old cleanup policy is captured before execute is
        // called.
        final CleanupJobInfoUIDto oldPolicy = dataCleanupService.getPolicy();

        return execute(joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0]).map(loggedUser -> ((UserDetails) loggedUser)
                        .getUsername()).orElse(""),
                ((info, result) -> auditJobService.updateDataCleanup(info, oldPolicy, newPolicy)));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.job.rest.controller.SettingsRestController.disableDataCleanupPolicy(..))")
    public Object disableDataCleanup(final ProceedingJoinPoint joinPoint) {

        return execute(joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0]).map(loggedUser -> ((UserDetails) loggedUser)
                        .getUsername()).orElse(""),
                ((info, result) -> auditJobService.disableDataCleanup(info)));
    }
    public AuditJobAspect(
            final AuditJobService auditJobService,
            final ExportService exportService,
            final DataCleanupService dataCleanupService
    ) {
        this.auditJobService = auditJobService;
        this.exportService = exportService;
        this.dataCleanupService = dataCleanupService;
    }
}
