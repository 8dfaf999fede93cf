/*
 * Tells a migration service, found through Eureka service discovery, to refresh its record of an
 * analytic database. update looks up one registered migration instance and takes the database name
 * from the given JDBC URL. It picks the export profile from the target database type and posts a
 * JSON request to the update endpoint for that profile. A missing instance, an unparsable URL or a
 * missing database name each end the call with a warning rather than an exception.
 */
package io.arenadata.adcc.scheduler.service.impl;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.common.model.ApplicationNames;
import io.arenadata.adcc.common.model.MigrationExportProfile;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.service.MigrationService;
import io.arenadata.adcc.scheduler.service.dto.export.MigrationUpdateRequestDto;
import io.arenadata.ssl.SslObjectsProvider;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.postgresql.Driver;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class MigrationServiceImpl implements MigrationService {

    private static final String UPDATE_ANALYTIC_DB_PATH = "/api/migration/update/";
    private static final String DATABASE_PROPERTY_NAME = "PGDBNAME";
    private static final String SECURE_URI_SCHEME = "https";

    private final EurekaClient eurekaClient;
    private final RestTemplate restTemplate;
    private final HttpHeaders httpHeaders;

    /**
     * Uses the SSL-configured RestTemplate when an SslObjectsProvider is present, and a plain
     * RestTemplate otherwise. The JSON content-type and accept headers are built once here and
     * reused on every request.
     */
    public MigrationServiceImpl(EurekaClient eurekaClient,
                                Optional<SslObjectsProvider> sslObjectsProvider) {
        this.eurekaClient = eurekaClient;
        this.restTemplate = sslObjectsProvider.map(SslObjectsProvider::getSslRestTemplate)
                .orElseGet(RestTemplate::new);
        this.httpHeaders = new HttpHeaders();
        this.httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        this.httpHeaders.setAccept(List.of(MediaType.APPLICATION_JSON));
    }

    @Override
    public void update(DatabaseConnectionDto databaseConnectionDto, TargetExportDatabaseType databaseType) {
        val optionalMigrationBaseApiUrl = getMigrationBaseApiUrl();
        if (optionalMigrationBaseApiUrl.isEmpty()) {
            log.warn("No migration service address found. Skipping migration update.");
            return;
        }
        val migrationBaseApiUrl = optionalMigrationBaseApiUrl.get();
        // pgjdbc's Driver.parseURL returns null for a URL it cannot parse; on success it puts the
        // database name under the PGDBNAME key read below.
        val databaseConnectionProperties = Driver.parseURL(databaseConnectionDto.getJdbcUrl(), null);
        if (databaseConnectionProperties == null) {
            log.warn("No database connection properties found. Skipping migration update.");
            return;
        }
        val database = databaseConnectionProperties.getProperty(DATABASE_PROPERTY_NAME);
        if (database == null) {
            log.warn("No database property found. Skipping migration update.");
            return;
        }
        // The switch has one arm for each of ADB and PG, and the profile value becomes the last
        // path segment of the request URL, appended after the base URL and the update path.
        val profile = switch (databaseType) {
            case ADB -> MigrationExportProfile.ADB_PROFILE_NAME.getValue();
            case PG -> MigrationExportProfile.PG_PROFILE_NAME.getValue();
        };
        // Only 5xx responses are caught and logged here; other RestTemplate failures, such as 4xx
        // responses or I/O errors, propagate to the caller.
        try {
            restTemplate.postForEntity(
                    migrationBaseApiUrl + UPDATE_ANALYTIC_DB_PATH + profile,
                    new HttpEntity<>(
                            new MigrationUpdateRequestDto(
                                    databaseConnectionDto.getJdbcUrl(),
                                    database,
                                    databaseConnectionDto.getUsername(),
                                    databaseConnectionDto.getPassword(),
                                    true),
                            httpHeaders),
                    Void.class);
        } catch (HttpServerErrorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the home page URL of whichever instance the stream yields first, and empty when the
     * application is not registered or has no instances. When the secure port is enabled but the
     * URL is not https, this is only logged and the URL is still returned unchanged.
     */
    private Optional<String> getMigrationBaseApiUrl() {
        val migrationApplication = eurekaClient.getApplication(ApplicationNames.ADCC_MIGRATION.getValue());
        if (migrationApplication == null) {
            return Optional.empty();
        }
        val optionalInstanceInfo = migrationApplication.getInstances().stream().findAny();
        if (optionalInstanceInfo.isEmpty()) {
            return Optional.empty();
        }
        val instanceInfo = optionalInstanceInfo.get();
        String baseApiUrl = instanceInfo.getHomePageUrl();
        boolean securePortEnabled = instanceInfo.isPortEnabled(InstanceInfo.PortType.SECURE);
        if (securePortEnabled && !baseApiUrl.startsWith(SECURE_URI_SCHEME)) {
            log.warn("Migration service home page URL is not secure: {}", baseApiUrl);
        }
        return Optional.of(baseApiUrl);
    }

}
