/*
 * Loads the key store and trust store named in SslProperties into JSSE key and trust manager
 * factories, which the gRPC server and channels use for TLS setup. It also lazily builds one HTTPS
 * RestTemplate on Apache HttpClient from the same managers, protocol, cipher list and connect
 * timeout. Both stores are read once, in the constructor, so a bad path, type or password fails
 * bean creation rather than the first connection.
 */
package io.arenadata.ssl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.util.Timeout;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

public class SslObjectsProvider {

  private final int connectTimeout;
  private final SslProperties properties;
  private final TrustManagerFactory trustManagerFactory;
  private final KeyManagerFactory keyManagerFactory;
  /**
   * Memoized so the HTTP client and its connection pool are built on first use and then reused;
   * Guava's memoize is thread-safe, so concurrent first calls still build only one.
   */
  private final Supplier<RestTemplate> restTemplate =
      Suppliers.memoize(this::createSslRestTemplate);

  public SslObjectsProvider(SslProperties sslProperties, int connectTimeout) {
    // Properties must be set first because both factory builders read them; connectTimeout is read
    // only later, when the RestTemplate is first built.
    this.properties = sslProperties;
    this.trustManagerFactory = createTrustManagerFactory();
    this.keyManagerFactory = createKeyManagerFactory();
    this.connectTimeout = connectTimeout;
  }

  public ClientAuth getClientAuth() {
    return properties.getClientAuth();
  }

  public RestTemplate getSslRestTemplate() {
    return restTemplate.get();
  }

  private TrustManagerFactory createTrustManagerFactory() {
    try {
      KeyStore ts = KeyStore.getInstance(properties.getTrustStoreType());
      try (FileInputStream fis = new FileInputStream(properties.getTrustStore())) {
        ts.load(fis, properties.getTrustStorePassword().toCharArray());
      }
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Initialising from the loaded store makes it the only source of trusted certificates, in
      // place of the JVM's default trust store.
      factory.init(ts);
      return factory;
    } catch (Exception e) {
      // Any failure, such as a missing file or a wrong password, is rethrown unchecked with the
      // original cause kept.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private KeyManagerFactory createKeyManagerFactory() {
    try {
      KeyStore ks = KeyStore.getInstance(properties.getKeyStoreType());
      // The same password opens the store and unlocks its private keys, so key entries must share
      // the store password.
      char[] password = properties.getKeyStorePassword().toCharArray();
      try (FileInputStream file = new FileInputStream(properties.getKeyStore())) {
        ks.load(file, password);
      }
      KeyManagerFactory factory =
          KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(ks, password);
      return factory;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private RestTemplate createSslRestTemplate() {
    try {
      // The protocol comes from properties, for example TLS or TLSv1.2; an unknown name throws,
      // and the catch below rethrows it unchecked.
      SSLContext sslContext = SSLContext.getInstance(properties.getProtocol());
      sslContext.init(
          keyManagerFactory.getKeyManagers(),
          trustManagerFactory.getTrustManagers(),
          new SecureRandom());

      // An unset or empty cipher list becomes null rather than an empty array, so no explicit
      // cipher list is set on the socket factory.
      String[] ciphers = CollectionUtils.isEmpty(properties.getCiphers()) ? null :
          properties.getCiphers().toArray(new String[0]);

      SSLConnectionSocketFactory sslConFactory = SSLConnectionSocketFactoryBuilder.create()
          .setCiphers(ciphers)
          .setSslContext(sslContext).build();

      CloseableHttpClient httpClient =
          HttpClients.custom()
              .setConnectionManager(
                  PoolingHttpClientConnectionManagerBuilder.create()
                      .setSSLSocketFactory(sslConFactory)
                      .setDefaultConnectionConfig(
                          ConnectionConfig.custom()
                              .setConnectTimeout(Timeout.ofMilliseconds(connectTimeout))
                              .build())
                      .build())
              .build();

      ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
      return new RestTemplate(requestFactory);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public SslProperties getProperties() {
    return properties;
  }

  public TrustManagerFactory getTrustManagerFactory() {
    return trustManagerFactory;
  }

  public KeyManagerFactory getKeyManagerFactory() {
    return keyManagerFactory;
  }

  /**
   * Returns the memoized supplier itself; calling get on it yields the same instance as
   * getSslRestTemplate.
   */
  public Supplier<RestTemplate> getRestTemplate() {
    return restTemplate;
  }


}
