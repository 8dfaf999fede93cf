/*
 * Binds config.system-metrics.bucket-range, interval and computing-timeout into three integer
 * fields through Spring configuration properties; any key left unset keeps the primitive default
 * 0.
 */
package io.arenadata.adcc.ui.configuration.properties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("config.system-metrics")
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@AllArgsConstructor
public class SystemMetricsProperties {
    int bucketRange;
    int interval;
    int computingTimeout;

}
