/*
 * Writes one audit record per configuration parameter whose requested value differs from the value
 * its entity currently holds, through the create method inherited from AuditService.
 */
package io.arenadata.adcc.ui.domains.appconfig.service.impl;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.service.AuditAppConfigService;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AuditAppConfigServiceImpl extends AuditService implements AuditAppConfigService {

    public AuditAppConfigServiceImpl(final AuditOperationDao auditOperationDao,
                                     final AuditObjectOperationProvider objectOperationProvider) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void update(final AuditInfoDto auditInfoDto,
                       final Map<AppConfigParamName, String> configs,
                       final Collection<AppConfigEntity> entities) {
        // Entities with a null value are left out because Collectors.toMap rejects null values;
        // their old value then reads as null below, the same as for a name absent from entities.
        Map<AppConfigParamName, String> oldConfigs = entities
                .stream()
                .filter(entity -> entity.getValue() != null)
                .collect(Collectors.toMap(AppConfigEntity::getName, AppConfigEntity::getValue));
        configs.forEach((paramName, value) -> {
            String oldValue = oldConfigs.get(paramName);
            // Objects.equals handles null on either side; old "5" with new "5" writes nothing,
            // while old "5" with new "7" writes one SYSTEM_SETTINGS_UPDATE record with the diff 5
            // to 7. The entities must carry pre-update values, or every diff would look unchanged.
            if (!Objects.equals(value, oldValue)) {
                create(auditInfoDto,
                        paramName.name(),
                        AuditObjectOperation.SYSTEM_SETTINGS_UPDATE,
                        List.of(new AuditDiffDto(AuditOperationFields.APP_CONFIG_PARAMETER_VALUE, oldValue, value)));
            }
        });
    }
}
