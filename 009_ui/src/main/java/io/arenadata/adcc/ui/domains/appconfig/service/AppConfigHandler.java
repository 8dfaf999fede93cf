/*
 * Group-specific action that AppConfigServiceImpl runs with the group's full converted parameter
 * map before saving changes.
 */
package io.arenadata.adcc.ui.domains.appconfig.service;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;

import java.util.Map;

public interface AppConfigHandler {

    void execute(final Map<AppConfigParamName, Object> configs);

    AppConfigGroupName getGroup();
}
