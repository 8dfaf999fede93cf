/*
 * Builds one Hikari connection pool from the spring.datasource.postgres properties and exposes it
 * under several bean names. Because @Bean methods called inside a @Configuration class return the
 * container's singleton, quartzDatasource and jdbcTemplate reuse the primary pool rather than
 * opening new ones.
 */
package io.arenadata.adcc.configuration;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
public class DatabaseConfiguration {

    @Bean
    @ConfigurationProperties(prefix = "spring.datasource.postgres")
    public HikariConfig hikariConfig() {
        return new HikariConfig();
    }

    @Bean
    @Primary
    public DataSource hikariDatasource(HikariConfig hikariConfig) {
        // The test query is set on the bound config before the pool is constructed, so it applies
        // to every connection the pool validates.
        hikariConfig.setConnectionTestQuery("SELECT 1");
        return new HikariDataSource(hikariConfig);
    }

    @Bean(value = "quartzDatasource")
    public DataSource quartzDatasource(HikariConfig hikariConfig) {
        return hikariDatasource(hikariConfig);
    }

    @Bean("jdbcTemplate")
    public JdbcTemplate getJdbcTemplate(HikariConfig hikariConfig) {
        return new JdbcTemplate(hikariDatasource(hikariConfig));
    }
}
