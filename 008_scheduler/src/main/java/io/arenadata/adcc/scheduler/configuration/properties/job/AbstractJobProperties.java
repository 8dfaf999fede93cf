/*
 * Shared enabled flag and cron expression for scheduled job settings.
 */
package io.arenadata.adcc.scheduler.configuration.properties.job;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AbstractJobProperties {
    private boolean enabled;
    private String cronExpression;
}
