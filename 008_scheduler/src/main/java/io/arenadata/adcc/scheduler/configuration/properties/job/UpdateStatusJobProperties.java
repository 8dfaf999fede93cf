/*
 * Binds the enabled flag and cron expression for the update-status job from
 * application.job.update-status.
 */
package io.arenadata.adcc.scheduler.configuration.properties.job;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("application.job.update-status")
public class UpdateStatusJobProperties extends AbstractJobProperties {
}
