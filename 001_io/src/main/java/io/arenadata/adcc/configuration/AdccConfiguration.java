/*
 * Defines the shared caches and the string decompressor as Spring beans. Three of the caches take
 * their entry limit and time-to-live from the same adcc.queue properties, so changing either
 * property changes all three at once.
 */
package io.arenadata.adcc.configuration;

import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.common.service.impl.StringDecompressor;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.dto.record.system.QuerySegmentSpillBatchRecord;

import java.util.concurrent.TimeUnit;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AdccConfiguration {

    /**
     * The expire time is read as milliseconds. For example, cache-expire-time=60000 drops an entry
     * 60 seconds after it was last written, and cache-max-size caps the number of entries before
     * cache2k evicts.
     */
    @Bean(value = "queryIdCache")
    public Cache<String, Long> queryIdCache(@Value("${adcc.queue.cache-max-size}") final long cacheMaxSize,
                                            @Value("${adcc.queue.cache-expire-time}") final long expireTime) {
        // The empty braces create an anonymous subclass of Cache2kBuilder, which lets cache2k
        // capture the String and Long type arguments at runtime.
        return new Cache2kBuilder<String, Long>() {
        }
            .name("queryIdCache")
            .expireAfterWrite(expireTime, TimeUnit.MILLISECONDS)
            .entryCapacity(cacheMaxSize)
            .build();
    }

    @Bean(value = "transactionIdCache")
    public Cache<String, Long> transactionIdCache(@Value("${adcc.queue.cache-max-size}") final long cacheMaxSize,
                                                  @Value("${adcc.queue.cache-expire-time}") final long expireTime) {
        return new Cache2kBuilder<String, Long>() {
        }
            .name("transactionIdCache")
            .expireAfterWrite(expireTime, TimeUnit.MILLISECONDS)
            .entryCapacity(cacheMaxSize)
            .build();
    }

    /**
     * No entryCapacity is set here, so cache2k's default capacity applies, and entries expire one
     * day after they are written regardless of the queue properties.
     */
    @Bean(value = "relationStatisticCache")
    public Cache<RelationStatisticBatchRecord, Integer> relationStatisticCache() {
        return new Cache2kBuilder<RelationStatisticBatchRecord, Integer>() {
        }
            .name("relationStatisticCache")
            .expireAfterWrite(1, TimeUnit.DAYS)
            .build();
    }

    /**
     * This cache is sized and timed by the same two properties as the query and transaction id
     * caches, but it stores whole spill records per key.
     */
    @Bean(value = "querySegmentSpillCache")
    public Cache<String, QuerySegmentSpillBatchRecord> querySegmentSpillCache(@Value("${adcc.queue.cache-max-size}") final long cacheMaxSize,
                                                                              @Value("${adcc.queue.cache-expire-time}") final long expireTime) {
        return new Cache2kBuilder<String, QuerySegmentSpillBatchRecord>() {
        }
            .name("querySegmentSpillCache")
            .expireAfterWrite(expireTime, TimeUnit.MILLISECONDS)
            .entryCapacity(cacheMaxSize)
            .build();
    }

    @Bean("stringDecompressor")
    public Decompressor<String> stringDecompressor() {
        return new StringDecompressor();
    }

}
