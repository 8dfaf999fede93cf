/*
 * Scans the components of io.arenadata.common, loads git.properties into the environment when it
 * exists, and supplies a StorageVersionProvider only when the application defines none.
 */
package io.arenadata.common;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Автоматическая конфигурация
 */
@Configuration
@ComponentScan(value = "io.arenadata.common")
@PropertySource(value = "classpath:/git.properties", ignoreResourceNotFound = true)
public class CommonAutoConfiguration {

    /**
     * This fallback reports no version for any cluster, so ComponentProxySupport finds no
     * candidate for any cluster while it is in use.
     */
    @Bean
    @ConditionalOnMissingBean(StorageVersionProvider.class)
    public StorageVersionProvider defaultStorageVersionProvider() {
        return clusterId -> Optional.empty();
    }

}
