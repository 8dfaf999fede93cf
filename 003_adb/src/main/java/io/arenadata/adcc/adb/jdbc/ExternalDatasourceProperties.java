/*
 * Holds the external-db.datasource settings that ExternalJdbcTemplateFactory reads when it builds
 * a connection pool: the driver class, the pool size, the query, statement and resource-group
 * queuing timeouts, and the batched-insert flag.
 */
package io.arenadata.adcc.adb.jdbc;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("external-db.datasource")
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ExternalDatasourceProperties {
    private String driverClassName;
    private int queryTimeout;
    private int poolSize;
    private int statementTimeout;
    private int gpResourceGroupQueuingTimeout;
    private boolean reWriteBatchedInserts;
}
