/*
 * Declares the audit hooks for the export job and the data-cleanup job.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;

public interface AuditJobService {

    /**
     * The two update methods each take the new job schedule info together with its policy.
     */
    void updateExport(AuditInfoDto auditInfo,
        ExportJobInfoUIDto jobInfo,
        ExportPolicyUIDto exportPolicyUIDto);

    /**
     * The two disable methods take only the audit info, so they carry no before or after state.
     */
    void disableExport(AuditInfoDto auditInfo);

    void updateDataCleanup(AuditInfoDto auditInfo,
        CleanupJobInfoUIDto jobInfo,
        QueryTimePolicyUIDto queryTimePolicyUIDto);

    void disableDataCleanup(AuditInfoDto auditInfo);
}
