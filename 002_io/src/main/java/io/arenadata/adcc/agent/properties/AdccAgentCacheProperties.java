/*
 * Binds the settings under the adcc-agent.cache prefix. One group holds the query-id timing
 * settings. Each of the other fields holds one cache's size and expiry limits, using the same set
 * of fields for every cache.
 */
package io.arenadata.adcc.agent.properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("adcc-agent.cache")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AdccAgentCacheProperties {
    private QueryIdCacheProperties queryIdCache;

    private Properties querySnapshotCache;
    private Properties transactionSnapshotCache;
    private Properties activeQueryIdCache;
    private Properties activeTransactionCache;
    private Properties tempQueryIdCache;
    private Properties tempTransactionIdCache;

    private Properties shortQueryGroupCache;

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class QueryIdCacheProperties {
        /**
         * Both are read from adcc-agent.cache.query-id-cache under Spring's relaxed binding.
         */
        private int moveToActiveTimeoutSeconds;
        private int scheduleMs;
    }

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class Properties {
        private int size;
        private int capacity;
        private int expireAfterWriteSeconds;
        private int expireAfterFinishSeconds;
        private int expirationSeconds;
    }
}
