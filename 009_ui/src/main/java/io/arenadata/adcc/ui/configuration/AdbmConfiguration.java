/*
 * Supplies the RestTemplate bean named adbmRestTemplate. It uses the SSL-configured template when
 * an SslObjectsProvider bean exists and a plain one otherwise.
 */
package io.arenadata.adcc.ui.configuration;

import io.arenadata.ssl.SslObjectsProvider;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class AdbmConfiguration {

    @Bean("adbmRestTemplate")
    public RestTemplate getRestTemplate(final Optional<SslObjectsProvider> sslObjectsProvider,
                                        @Value("${adbm.connect-timeout:60000}") final int connectTimeout) {
        // Spring injects an empty Optional when no SslObjectsProvider is defined. In the SSL
        // branch the connect timeout property is not applied.
        return sslObjectsProvider
                .map(SslObjectsProvider::getSslRestTemplate)
                .orElseGet(() -> {
                    final HttpComponentsClientHttpRequestFactory requestFactory =
                            new HttpComponentsClientHttpRequestFactory();
                    // Timeout in milliseconds from adbm.connect-timeout, or 60000 when the
                    // property is unset.
                    requestFactory.setConnectTimeout(connectTimeout);
                    return new RestTemplate(requestFactory);
                });
    }
}
