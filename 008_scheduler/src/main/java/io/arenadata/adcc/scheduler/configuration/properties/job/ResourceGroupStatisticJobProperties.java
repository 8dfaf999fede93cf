/*
 * Binds the enabled flag and cron expression for the resource-group statistic job from
 * application.job.resource-group-statistic.
 */
package io.arenadata.adcc.scheduler.configuration.properties.job;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("application.job.resource-group-statistic")
public class ResourceGroupStatisticJobProperties extends AbstractJobProperties {
}
