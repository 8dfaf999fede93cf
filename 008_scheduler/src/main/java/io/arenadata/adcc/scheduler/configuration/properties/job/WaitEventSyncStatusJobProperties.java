/*
 * Binds the enabled flag and cron expression for the wait-event sync status job from
 * application.job.wait-event-sync-status.
 */
package io.arenadata.adcc.scheduler.configuration.properties.job;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("application.job.wait-event-sync-status")
public class WaitEventSyncStatusJobProperties extends AbstractJobProperties {
}
