package io.arenadata.adcc.configuration.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Sizes of the DLQ's buffers, bound from adcc.dlq.ring.size.*, with the same names and defaults
 * as MetricQueueSizeProperties.
 */
@Component
@ConfigurationProperties(prefix = "adcc.dlq.ring.size")
public class MetricDlqSizeProperties extends MetricQueueSizeProperties {
}
