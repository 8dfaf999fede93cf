/*
 * Holds the per-record-type capacities of the ring metric queue, bound from adcc.queue.ring.size.*
 * with relaxed names. A property such as adcc.queue.ring.size.create-node-metric overrides the
 * matching field, and any field left unset keeps the default written here.
 */
package io.arenadata.adcc.configuration.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "adcc.queue.ring.size")
public class MetricQueueSizeProperties {
    /**
     * Node-related types get the largest rings at 100,000. Most query and transaction types get
     * 25,000, and the remaining types get 50,000.
     */
    private int createNodeMetric = 100_000;
    private int createNode = 100_000;
    private int updateNode = 100_000;
    private int updateQuery = 50_000;
    private int clusterSpill = 50_000;
    private int updateQueryResourceGroup = 25_000;
    private int updateQueryPlanner = 25_000;
    private int createQueryError = 25_000;
    private int createQuery = 25_000;
    private int updateTransaction = 25_000;
    private int createTransaction = 25_000;
    private int createSystem = 25_000;
    private int relationStatistic = 50_000;
    private int shortQueryGroup = 50_000;
    private int waitEventStatus = 25_000;
}
