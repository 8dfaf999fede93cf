/*
 * Registers ExternalDatasourceProperties for binding, but only when the property
 * external-db.datasource.driver-class-name is present and not set to false; otherwise the
 * properties bean is absent.
 */
package io.arenadata.adcc.adb.jdbc;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "external-db.datasource", name = "driver-class-name")
@EnableConfigurationProperties(ExternalDatasourceProperties.class)
public class ExternalDatasourceAutoConfiguration {
}
