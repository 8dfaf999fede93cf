/*
 * Names the application configuration parameters, one constant per setting.
 */
package io.arenadata.adcc.common.enums.appconfig;

public enum AppConfigParamName {

    SESSIONS_ENABLE,

    SESSIONS_UPDATE_DATA_PERIOD,

    UI_TIMEZONE,

    SPILL_METRICS_COLLECTION_MODE
}
