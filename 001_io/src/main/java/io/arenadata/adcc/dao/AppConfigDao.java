/*
 * Looks up one configuration value by its parameter name.
 */
package io.arenadata.adcc.dao;

public interface AppConfigDao {

    String getParamValue(String paramName);

}
