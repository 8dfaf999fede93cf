/*
 * Builds the shared Spring beans for the UI module: named cache2k caches whose expiry and size
 * come from CacheProperties, the primary Jackson ObjectMapper, the cluster service with its two
 * private caches, and clients and security helpers. Spring calls each @Bean method once and
 * injects the results where they are needed. The ObjectMapper made here flows into the cluster
 * service and the migration client. @EnableScheduling turns on @Scheduled methods across the
 * context. The security config holder reads its value from the database while the context starts,
 * so that read must succeed for startup to finish.
 */
package io.arenadata.adcc.ui.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.converters.EurekaJacksonCodec;

import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperationsSupport;
import io.arenadata.adcc.adb.core.AdbDao;
import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.common.service.impl.StringDecompressor;
import io.arenadata.adcc.ui.common.adb.service.AdbUtilityService;
import io.arenadata.adcc.ui.common.service.dto.CacheWrapper;
import io.arenadata.adcc.ui.common.service.dto.SecurityConfigHolder;
import io.arenadata.adcc.ui.configuration.properties.CacheProperties;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.cluster.service.impl.ClusterServiceImpl;
import io.arenadata.adcc.ui.domains.migration.service.MigrationClient;
import io.arenadata.adcc.ui.domains.migration.service.impl.HttpMigrationClient;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;
import io.arenadata.adcc.ui.domains.user.dao.SecurityConfigDao;
import io.arenadata.adcc.ui.domains.user.mapper.SecurityConfigMapper;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameRemover;
import io.arenadata.ssl.SslObjectsProvider;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableScheduling
public class Configurations {

    private static final Logger log = LoggerFactory.getLogger(Configurations.class);

    /**
     * Caches query details by Long id. Each entry drops a fixed time after it was written, so an
     * expire value of 60000 keeps it for one minute, and the cache holds at most capacity entries
     * before evicting.
     */
    @Bean("queryCache")
    public Cache<Long, CacheWrapper<QueryDetailsDto>> queryCache(CacheProperties properties) {
        // The empty anonymous subclass lets cache2k read the key and value type arguments at
        // runtime; the same pattern repeats in each builder below.
        return new Cache2kBuilder<Long, CacheWrapper<QueryDetailsDto>>() {
        }
                .expireAfterWrite(properties.getQuery().getExpire(), TimeUnit.MILLISECONDS)
                .entryCapacity(properties.getQuery().getCapacity())
                .name("queryCache")
                .build();
    }

    /**
     * Same shape as queryCache, but sized and timed by the transaction settings.
     */
    @Bean("transactionCache")
    public Cache<Long, CacheWrapper<TransactionDetailsUIDto>> transactionCache(CacheProperties properties) {
        return new Cache2kBuilder<Long, CacheWrapper<TransactionDetailsUIDto>>() {
        }
                .expireAfterWrite(properties.getTransaction().getExpire(), TimeUnit.MILLISECONDS)
                .entryCapacity(properties.getTransaction().getCapacity())
                .name("transactionCache")
                .build();
    }

    /**
     * Keyed by a String, each value maps an Integer to a collection of database names; the
     * settings come from the allowedDbNames entry.
     */
    @Bean("allowedDbNamesCache")
    public Cache<String, Map<Integer, Collection<String>>> allowedDbNamesCache(CacheProperties properties) {
        return new Cache2kBuilder<String, Map<Integer, Collection<String>>>() {
        }
                .expireAfterWrite(properties.getAllowedDbNames().getExpire(), TimeUnit.MILLISECONDS)
                .entryCapacity(properties.getAllowedDbNames().getCapacity())
                .name("allowedDbNamesCache")
                .build();
    }

    /**
     * Per-String map of Integer to segment spill data, timed by the querySegmentSpill settings.
     */
    @Bean("querySegmentSpillsCache")
    public Cache<String, Map<Integer, QuerySegmentSpillDto>> querySegmentSpillsCache(CacheProperties properties) {
        return new Cache2kBuilder<String, Map<Integer, QuerySegmentSpillDto>>() {
        }
                .expireAfterWrite(properties.getQuerySegmentSpill().getExpire(), TimeUnit.MILLISECONDS)
                .entryCapacity(properties.getQuerySegmentSpill().getCapacity())
                .name("querySegmentSpillsCache")
                .build();
    }

    @Bean
    public EurekaJacksonCodec eurekaJacksonCodec() {
        return new EurekaJacksonCodec();
    }

    /**
     * Marked primary so that unqualified ObjectMapper injections, including the ones below in this
     * class, get this instance.
     */
    @Primary
    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON fields are ignored instead of failing the whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Adds serialization and deserialization support for java.time types.
        mapper.registerModule(new JavaTimeModule());
        // With this off, numeric timestamps are written in milliseconds rather than as seconds
        // with a nanosecond fraction.
        mapper.configure(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS, false);
        return mapper;
    }

    /**
     * Wires the cluster service with two caches that exist only inside it. The same AdbDao
     * instance fills two constructor slots.
     */
    @Transactional
    @Bean
    public ClusterServiceImpl getClusterServiceImpl(final ClusterDao clusterDao,
                                                    final AdbDao adbDao,
                                                    final ForbiddenUserDbNameRemover forbiddenUserDbNameRemover,
                                                    @Value("${config.cache.cluster-hosts-cache-expiration-minutes:5}")
                                                        final long clusterHostsCacheExpirationMinutes,
                                                    final AdbUtilityService adbUtilityService,
                                                    final ObjectMapper objectMapper,
                                                    final AdbDirectClusterOperationsSupport directClusterOperations) {
        // No expiry or capacity is set, so cluster entries follow the cache2k builder defaults.
        Cache<Integer, ClusterDto> clusterCache = new Cache2kBuilder<Integer, ClusterDto>() {}
                .name("clusterCache")
                .build();
        // Host lists expire after the configured number of minutes, which is five when
        // config.cache.cluster-hosts-cache-expiration-minutes is absent.
        Cache<Integer, Collection<String>> clusterHostsCache = new Cache2kBuilder<Integer, Collection<String>>() { }
                .name("clusterHostsCache")
                .expireAfterWrite(clusterHostsCacheExpirationMinutes, TimeUnit.MINUTES)
                .build();

        return new ClusterServiceImpl(clusterDao,
                clusterCache,
                adbDao,
                adbDao,
                forbiddenUserDbNameRemover,
                clusterHostsCache,
                adbUtilityService,
                objectMapper,
                directClusterOperations);
    }

    @Bean("stringDecompressor")
    public Decompressor<String> stringDecompressor() {
        return new StringDecompressor();
    }

    @Bean("passwordEncoder")
    public PasswordEncoder encoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean("migrationClient")
    public MigrationClient migrationClient(final EurekaClient eurekaClient,
                                           final ObjectMapper objectMapper,
                                           Optional<SslObjectsProvider> sslObjectsProvider) {
        // Uses the SSL-configured RestTemplate when an SslObjectsProvider bean is present, and
        // otherwise a plain default RestTemplate.
        RestTemplate restTemplate = sslObjectsProvider
                .map(SslObjectsProvider::getSslRestTemplate)
                .orElseGet(RestTemplate::new);

        return new HttpMigrationClient(restTemplate, eurekaClient, objectMapper);
    }

    @Bean
    public SessionRegistry sessionRegistry() {
        return new SessionRegistryImpl();
    }

    @Bean("securityConfigHolder")
    public SecurityConfigHolder securityConfigHolder(final SecurityConfigDao dao, SecurityConfigMapper mapper) {
        // Loads the security config once, while this bean is created, and seeds the holder with
        // its DTO form.
        return new SecurityConfigHolder(mapper.toSecurityConfigDto(dao.get()));
    }

    @Bean
    public ExecutorService getExecutorService() {
        // One worker thread, so submitted tasks run one at a time in submission order.
        return Executors.newSingleThreadExecutor();
    }
}
