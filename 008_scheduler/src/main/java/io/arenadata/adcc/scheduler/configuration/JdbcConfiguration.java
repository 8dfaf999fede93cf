/*
 * Registers a JDBC transaction manager over the context's DataSource and a TransactionTemplate
 * built on top of it. Both use explicit bean names, so injection points can select them by
 * qualifier.
 */
package io.arenadata.adcc.scheduler.configuration;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
public class JdbcConfiguration {
    @Bean("postgresTxManager")
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    /**
     * Spring must create the manager bean first, because this method takes it as a parameter.
     */
    @Bean("postgresTxTemplate")
    public TransactionTemplate transactionTemplate(DataSourceTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }
}
