/*
 * Builds the Postgres beans for this module: a DataSource taken from PostgresDataSourceProperties,
 * a JdbcTemplate with a query timeout, a JPA transaction manager and a transaction template. They
 * are registered before Spring Boot's own DataSource and Hibernate auto-configuration. The
 * template and the transaction manager both receive the same DataSource through the
 * "postgresJdbcDataSource" qualifier, and the transaction template wraps the "postgresTxManager"
 * bean.
 */
package io.arenadata.adcc.querydb;

import io.arenadata.adcc.querydb.jdbc.PostgresDataSourceProperties;

import jakarta.persistence.EntityManagerFactory;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@AutoConfigureBefore({DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class})
@ComponentScan("io.arenadata.adcc.querydb")
@EntityScan
public class QueryDbAutoConfiguration {

    // Timeout in seconds for each statement run through the JdbcTemplate, read from
    // spring.datasource.query-timeout and defaulting to 10.
    private final int queryTimeout;

    public QueryDbAutoConfiguration(@Value("${spring.datasource.query-timeout:10}") int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }

    // Marked primary, so any DataSource injected without a qualifier resolves to this Hikari pool.
    @Bean("postgresJdbcDataSource")
    @Primary
    public DataSource getPostgresDataSource(PostgresDataSourceProperties properties) {
        return properties.getHikariDataSource();
    }

    @Bean("postgresJdbcTemplate")
    @Primary
    public JdbcTemplate getPostgresJdbcTemplate(@Qualifier("postgresJdbcDataSource") DataSource dataSource) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // JdbcTemplate applies this value as a statement timeout in seconds, so a query running
        // longer than 10 seconds by default fails instead of holding a pooled connection.
        jdbcTemplate.setQueryTimeout(queryTimeout);
        return jdbcTemplate;
    }

    // Skipped when a bean with this name already exists, so an application can supply its own
    // manager under the same name.
    @Bean(name = {"postgresTxManager"})
    @ConditionalOnMissingBean(name = "postgresTxManager")
    public PlatformTransactionManager postgresTxManager(EntityManagerFactory entityManagerFactory, @Qualifier("postgresJdbcDataSource") DataSource dataSource) {
        var transactionManager = new JpaTransactionManager(entityManagerFactory);
        // Giving the JPA manager the same DataSource lets plain JDBC work done through that
        // DataSource join the JPA transaction.
        transactionManager.setDataSource(dataSource);
        return transactionManager;
    }

    @Bean(name = {"postgresTxTemplate"})
    @ConditionalOnMissingBean(name = "postgresTxTemplate")
    public TransactionTemplate transactionTemplate(@Qualifier("postgresTxManager") PlatformTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }
}
