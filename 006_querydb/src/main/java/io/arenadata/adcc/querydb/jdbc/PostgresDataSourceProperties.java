package io.arenadata.adcc.querydb.jdbc;

import io.arenadata.jdbc.BaseDataSourceProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Binds the spring.datasource.postgres.* keys onto the inherited base fields.
 */
@Component
@ConfigurationProperties("spring.datasource.postgres")
public class PostgresDataSourceProperties extends BaseDataSourceProperties {
}
