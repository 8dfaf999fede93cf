/*
 * Holds the adbm settings as private mutable fields with generated getters and setters, filled by
 * Spring Boot from configuration and injectable as a regular component.
 */
package io.arenadata.adcc.ui.configuration.properties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from the adbm keys: whether the ADBM proxy is on, the path segment that marks proxied
 * requests (/**&#47;{prefix}/api/**) and the Basic credentials sent to the ADBM server.
 */
@Component
@ConfigurationProperties("adbm")
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AdbmProperties {
    /**
     * False unless set.
     */
    boolean enabled;
    String prefix;
    String username;
    String password;
}
