/*
 * Records audit entries for a configuration update, comparing requested text values against the
 * entities' current values to find which parameters actually changed.
 */
package io.arenadata.adcc.ui.domains.appconfig.service;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;

import java.util.Collection;
import java.util.Map;

public interface AuditAppConfigService {

    void update(final AuditInfoDto auditInfoDto,
                final Map<AppConfigParamName, String> configs,
                final Collection<AppConfigEntity> entities);
}
