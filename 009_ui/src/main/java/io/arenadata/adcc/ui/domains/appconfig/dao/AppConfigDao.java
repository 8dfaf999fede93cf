/*
 * Data access for application config: listing groups, reading a group's entries or one parameter's
 * value, and writing several parameter values in one call.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigGroupEntity;

import java.util.Collection;
import java.util.Map;

public interface AppConfigDao {
    Collection<AppConfigGroupEntity> getConfigGroups();

    Collection<AppConfigEntity> getByGroup(AppConfigGroupName group);

    void updateValues(Map<AppConfigParamName, String> values);

    String getParamValue(String paramName);
}
