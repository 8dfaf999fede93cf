/*
 * Binds settings under config.cache into six separately tuned groups, each a Properties holding an
 * integer capacity and expire; Spring's relaxed binding maps keys such as
 * config.cache.allowed-db-names.capacity onto allowedDbNames.
 */
package io.arenadata.adcc.ui.configuration.properties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("config.cache")
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CacheProperties {

    Properties query;
    Properties transaction;
    Properties allowedDbNames;
    Properties templateCache;
    Properties blockCache;
    Properties querySegmentSpill;

    /**
     * Both fields are primitive ints, so a group key that is never set leaves its capacity or
     * expire at 0.
     */
    @Getter
    @Setter
    @Data
    public static final class Properties {
        private int capacity;
        private int expire;
    }
}
