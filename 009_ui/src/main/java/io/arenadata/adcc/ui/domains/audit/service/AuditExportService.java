/*
 * Declares the audit hook for changing which databases are exported.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;

import java.util.Collection;

import javax.annotation.Nullable;

public interface AuditExportService {

    /**
     * The cluster may be null, as the Nullable annotation shows, so implementations must cope
     * without one.
     */
    void setExportDatabases(AuditInfoDto auditInfo,
        @Nullable ClusterEntity cluster,
        Collection<String> databases);
}
