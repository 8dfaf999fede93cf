/*
 * Builds audit records for changes to the export job and the data cleanup job. Each update method
 * compares the stored job info with the incoming policy field by field and collects an
 * AuditDiffDto for every field that differs. It passes that list to the inherited create, which
 * persists one record under the job's display name with the JOB_UPDATE operation. The disable
 * methods skip comparison and record a single enabled true-to-false diff. Nothing here reads or
 * changes the jobs themselves; callers supply both the old and the new state.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditJobService;
import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Adds no state of its own; every record goes through AuditService.create, using the DAO and
 * operation provider passed up from the constructor.
 */
public class AuditJobServiceImpl extends AuditService implements AuditJobService {
    /**
     * Used as the audited object name, so all export job records share one name and are told apart
     * only by their diffs.
     */
    private static final String EXPORT_JOB_NAME = "Export job";
    private static final String DATA_CLEANUP_JOB_NAME = "Data cleanup job";

    public AuditJobServiceImpl(
            final AuditOperationDao auditOperationDao,
            final AuditObjectOperationProvider objectOperationProvider) {
        super(auditOperationDao, objectOperationProvider);
    }

    /**
     * Diffs are appended in a fixed order: batch size, cron expression, enabled, database
     * password, URL and username, interval, delay, then the two export flags. Each comparison
     * calls equals on the old value, so the old policy's getters must return non-null values for
     * the compared fields.
     */
    @Override
    public void updateExport(
            final AuditInfoDto auditInfoDto,
            final ExportJobInfoUIDto oldPolicy,
            final ExportPolicyUIDto newPolicy
    ) {
        final Collection<AuditDiffDto> diffs = new ArrayList<>();

        if (!oldPolicy.getBatchSize().equals(newPolicy.getBatchSize())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_BATCH_SIZE,
                            oldPolicy.getBatchSize(),
                            newPolicy.getBatchSize()
                    )
            );
        }

        if (!oldPolicy.getCronExpression().equals(newPolicy.getCronExpression())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_CRON_EXPRESSION,
                            oldPolicy.getCronExpression(),
                            newPolicy.getCronExpression()
                    )
            );
        }

        // The enabled diff depends only on the old state: if the job was disabled, saving a policy
        // is recorded as switching it on, and newPolicy is not consulted. An already enabled job
        // yields no enabled diff.
        if (!oldPolicy.isEnabled()) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_ENABLED,
                            false,
                            true
                    )
            );
        }

        // Connection fields are compared only when the new policy carries a connection; when it is
        // null, none of the three database diffs are produced. When it is present, the old
        // policy's connection is dereferenced directly, so it is expected to exist too.
        Optional.ofNullable(newPolicy.getDatabaseConnectionUIDto()).ifPresent(value -> {
            // The password diff records only that the password changed: both old and new values
            // are written as empty strings, so neither password enters the audit record.
            if (!oldPolicy.getDatabaseConnectionUIDto().getPassword()
                    .equals(newPolicy.getDatabaseConnectionUIDto().getPassword())) {
                diffs.add(
                        new AuditDiffDto(
                                AuditOperationFields.DATABASE_PASSWORD,
                                "",
                                ""
                        )
                );
            }

            if (!oldPolicy.getDatabaseConnectionUIDto().getUrl()
                    .equals(newPolicy.getDatabaseConnectionUIDto().getUrl())) {
                diffs.add(
                        new AuditDiffDto(
                                AuditOperationFields.DATABASE_JDBC_URL,
                                oldPolicy.getDatabaseConnectionUIDto().getUrl(),
                                newPolicy.getDatabaseConnectionUIDto().getUrl()
                        )
                );
            }

            if (!oldPolicy.getDatabaseConnectionUIDto().getUsername()
                    .equals(newPolicy.getDatabaseConnectionUIDto().getUsername())) {
                diffs.add(
                        new AuditDiffDto(
                                AuditOperationFields.DATABASE_USERNAME,
                                oldPolicy.getDatabaseConnectionUIDto().getUsername(),
                                newPolicy.getDatabaseConnectionUIDto().getUsername()
                        )
                );
            }
        });

        // Interval, delay and both export flags follow the same compare-and-append pattern, each
        // under its own AuditOperationFields key.
        if (!oldPolicy.getInterval().equals(newPolicy.getInterval())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_INTERVAL,
                            oldPolicy.getInterval(),
                            newPolicy.getInterval()
                    )
            );
        }

        if (!oldPolicy.getDelay().equals(newPolicy.getDelay())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_DELAY,
                            oldPolicy.getDelay(),
                            newPolicy.getDelay()
                    )
            );
        }

        if (!oldPolicy.getIsExportResourceGroups().equals(newPolicy.getIsExportResourceGroups())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_IS_EXPORT_RESOURCE_GROUPS,
                            oldPolicy.getIsExportResourceGroups(),
                            newPolicy.getIsExportResourceGroups()
                    )
            );
        }

        if (!oldPolicy.getIsExportSessions().equals(newPolicy.getIsExportSessions())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_IS_EXPORT_SESSIONS,
                            oldPolicy.getIsExportSessions(),
                            newPolicy.getIsExportSessions()
                    )
            );
        }

        // An unchanged policy writes no record at all; for example, re-saving an enabled job with
        // identical settings and no connection leaves this list empty.
        if (!diffs.isEmpty()) {
            create(auditInfoDto, EXPORT_JOB_NAME, AuditObjectOperation.JOB_UPDATE, diffs);
        }
    }

    /**
     * Records the export job being switched off as a single JOB_ENABLED diff from true to false,
     * without checking the job's prior state.
     */
    @Override
    public void disableExport(final AuditInfoDto auditInfoDto) {
        create(
                auditInfoDto,
                EXPORT_JOB_NAME,
                AuditObjectOperation.JOB_UPDATE,
                List.of(
                        new AuditDiffDto(
                                AuditOperationFields.JOB_ENABLED,
                                true,
                                false
                        )
                )
        );
    }

    /**
     * Uses the same comparison scheme as updateExport, but only over batch size, cron expression,
     * enabled and expire duration; the cleanup job has no connection or export flags to compare.
     */
    @Override
    public void updateDataCleanup(
            final AuditInfoDto auditInfoDto,
            final CleanupJobInfoUIDto oldPolicy,
            final QueryTimePolicyUIDto newPolicy
    ) {
        final Collection<AuditDiffDto> diffs = new ArrayList<>();

        if (!oldPolicy.getBatchSize().equals(newPolicy.getBatchSize())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_BATCH_SIZE,
                            oldPolicy.getBatchSize(),
                            newPolicy.getBatchSize()
                    )
            );
        }

        if (!oldPolicy.getCronExpression().equals(newPolicy.getCronExpression())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_CRON_EXPRESSION,
                            oldPolicy.getCronExpression(),
                            newPolicy.getCronExpression()
                    )
            );
        }

        // As in updateExport, a previously disabled cleanup job is recorded as enabled by this
        // update, regardless of the new policy.
        if (!oldPolicy.isEnabled()) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_ENABLED,
                            false,
                            true
                    )
            );
        }

        if (!oldPolicy.getExpireDuration().equals(newPolicy.getExpireDuration())) {
            diffs.add(
                    new AuditDiffDto(
                            AuditOperationFields.JOB_EXPIRE_DURATION,
                            oldPolicy.getExpireDuration(),
                            newPolicy.getExpireDuration()
                    )
            );
        }

        // Skipped when nothing differs, so identical saves leave no audit record for the cleanup
        // job.
        if (!diffs.isEmpty()) {
            create(auditInfoDto, DATA_CLEANUP_JOB_NAME, AuditObjectOperation.JOB_UPDATE, diffs);
        }
    }

    /**
     * Mirrors disableExport, but under the data cleanup job name.
     */
    @Override
    public void disableDataCleanup(final AuditInfoDto auditInfoDto) {
        create(
                auditInfoDto,
                DATA_CLEANUP_JOB_NAME,
                AuditObjectOperation.JOB_UPDATE,
                List.of(
                        new AuditDiffDto(
                                AuditOperationFields.JOB_ENABLED,
                                true,
                                false
                        )
                )
        );
    }
}
