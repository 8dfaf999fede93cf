/*
 * Spring configuration that is active only when server.ssl.enabled is true. It binds the
 * server.ssl properties and publishes the SslObjectsProvider bean. When Tomcat is on the
 * classpath, it also gives Tomcat's SSL connectors a default cipher list if none is configured.
 * Because the provider bean exists only here, the gRPC server configurer, which takes it as an
 * Optional, gets an empty one and stays plain text when SSL is disabled.
 */
package io.arenadata.ssl;

import java.util.Arrays;

import org.apache.catalina.connector.Connector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("io.arenadata.ssl")
@ConditionalOnProperty(name = "server.ssl.enabled", havingValue = "true")
@EnableConfigurationProperties(SslProperties.class)
public class SslAutoConfiguration {

  private static final Logger log = LoggerFactory.getLogger(SslAutoConfiguration.class);

  @Bean
  public SslObjectsProvider sslObjectsProvider(
      SslProperties properties,
      @Value("${adbm.connect-timeout:60000}") int connectTimeout) {
    return new SslObjectsProvider(properties, connectTimeout);
  }

  @Configuration
  @ConditionalOnClass(Connector.class)
  public static class TomcatSslConfiguration {

    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> sslCustomizer(SslProperties ssl) {
      return factory -> factory.addConnectorCustomizers(connector -> {
        // Configured ciphers are left untouched here; this customizer only fills the gap when none
        // are set.
        if (ssl.isCiphersDefined()) {
          return;
        }
        // No ciphers configured: fall back to a strong default cipher list
        Arrays.stream(connector.findSslHostConfigs())
            .forEach(config -> config.setCiphers("HIGH:!aNULL:!eNULL:!EXPORT:!DES:!RC4:!MD5:!kRSA"));
      });
    }
  }
}
