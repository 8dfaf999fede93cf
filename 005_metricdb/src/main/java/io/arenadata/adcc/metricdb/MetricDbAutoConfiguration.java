/*
 * Wires the ClickHouse connection for the metric store: a pooled DataSource built from bound
 * properties, a JdbcTemplate over it with a per-query timeout, and a ClickhouseHelper over that
 * template for the DAOs in this package. The bean methods call one another, and because the class
 * is a full @Configuration, those calls return the container's singleton beans rather than new
 * instances.
 */
package io.arenadata.adcc.metricdb;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseDataSourceProperties;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
@ComponentScan({"io.arenadata.adcc.metricdb"})
@EntityScan
public class MetricDbAutoConfiguration {
    private final int queryTimeout;
    private final ClickhouseDataSourceProperties properties;

    // queryTimeout is in seconds, as JdbcTemplate expects, and is 10 when the property is absent.
    public MetricDbAutoConfiguration(@Value("${spring.datasource.query-timeout:10}") int queryTimeout,
                                     ClickhouseDataSourceProperties properties) {
        this.queryTimeout = queryTimeout;
        this.properties = properties;
    }

    @Bean(value = "clickhouseJdbcDataSource")
    public DataSource clickhouseDataSource() {
        return properties.getHikariDataSource();
    }

    @Bean(value = "clickhouseJdbcTemplate")
    public JdbcTemplate clickhouseJdbcTemplate() {
        JdbcTemplate template = new JdbcTemplate(clickhouseDataSource());
        template.setQueryTimeout(queryTimeout);

        return template;
    }

    @Bean
    public ClickhouseHelper clickhouseHelper() {
        return new ClickhouseHelper(clickhouseJdbcTemplate());
    }
}
