/*
 * Holds retry counts per record type, bound from adcc.queue.retry-count.* with relaxed names. Each
 * field starts at DEFAULT_RETRY_COUNT, so a type with no configured property keeps 3. For example,
 * adcc.queue.retry-count.update-query=5 changes only updateQuery.
 */
package io.arenadata.adcc.configuration.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "adcc.queue.retry-count")
public class RetryCountProperties {
    /**
     * This is a public constant, so code outside the bound properties can use the same default of
     * 3.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    private int createNodeMetric = DEFAULT_RETRY_COUNT;
    private int createNode = DEFAULT_RETRY_COUNT;
    private int updateNode = DEFAULT_RETRY_COUNT;
    private int updateQuery = DEFAULT_RETRY_COUNT;
    private int updateQueryResourceGroup = DEFAULT_RETRY_COUNT;
    private int updateQueryPlanner = DEFAULT_RETRY_COUNT;
    private int createQueryError = DEFAULT_RETRY_COUNT;
    private int createQuery = DEFAULT_RETRY_COUNT;
    private int updateTransaction = DEFAULT_RETRY_COUNT;
    private int createTransaction = DEFAULT_RETRY_COUNT;
    private int waitEventStatus = DEFAULT_RETRY_COUNT;
}
