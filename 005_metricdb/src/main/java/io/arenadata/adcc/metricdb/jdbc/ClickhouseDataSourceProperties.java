/*
 * Binds settings under spring.datasource.clickhouse onto the inherited datasource fields, and the
 * configuration class builds its DataSource from them.
 */
package io.arenadata.adcc.metricdb.jdbc;

import io.arenadata.jdbc.BaseDataSourceProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("spring.datasource.clickhouse")
public class ClickhouseDataSourceProperties extends BaseDataSourceProperties {
}
