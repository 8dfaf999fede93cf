/*
 * Constant names are what is stored, so renaming one changes the meaning of rows already saved.
 */
package io.arenadata.adcc.common.enums.appconfig;

/**
 * Value type of an application configuration parameter, stored by name. Each type decides how a
 * new value is parsed before it is accepted.
 */
public enum AppConfigParamType {
    STRING,
    DATE,
    DATETIME,
    BOOLEAN,
    INTEGER,
    DOUBLE
}
