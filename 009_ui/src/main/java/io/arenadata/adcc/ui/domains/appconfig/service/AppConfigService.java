/*
 * Service contract behind the config REST endpoints: list groups, read one group's parameters
 * keyed by name, and apply a map of new text values to a group.
 */
package io.arenadata.adcc.ui.domains.appconfig.service;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ApplicationConfigUIDto;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ConfigGroupUIDto;

import java.util.Collection;
import java.util.Map;

public interface AppConfigService {

    Collection<ConfigGroupUIDto> getConfigGroups();

    Map<AppConfigParamName, ApplicationConfigUIDto> get(final AppConfigGroupName group);

    void update(final AppConfigGroupName group, final Map<AppConfigParamName, String> configs);
}
