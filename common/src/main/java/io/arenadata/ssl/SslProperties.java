/*
 * Holds the server.ssl settings bound by Spring, with Lombok generating the remaining accessors.
 * Custom setters normalise store locations and map the client-auth text to Netty's ClientAuth
 * enum. isCiphersDefined tells whether a usable cipher list was supplied.
 */
package io.arenadata.ssl;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("server.ssl")
public class SslProperties {

  private boolean enabled;
  private String keyStore;
  private String keyStoreType;
  private String keyStorePassword;
  private String trustStore;
  private String trustStoreType;
  private String trustStorePassword;
  private String protocol;
  private ClientAuth clientAuth;
  private List<String> ciphers;

  // Drops a location prefix such as "file:" and keeps the plain path
  public void setKeyStore(String keyStore) {
    // For example, "file:/etc/ssl/keystore.p12" splits into "file" and the path and keeps
    // "/etc/ssl/keystore.p12"; a value without a colon is kept as it is.
    this.keyStore = keyStore.contains(":") ? keyStore.split(":")[1] : keyStore;
  }

  public void setTrustStore(String trustStore) {
    this.trustStore = trustStore.contains(":") ? trustStore.split(":")[1] : trustStore;
  }

  public void setClientAuth(String value) {
    clientAuth = clientAuthByValue(value);
  }

  public boolean isCiphersDefined() {
    // A list whose first entry is blank, for example from an empty property value, counts as
    // undefined.
    return ciphers!= null && !ciphers.isEmpty() && !ciphers.get(0).isBlank();
  }

  // Accepts both Netty names (NONE, OPTIONAL, REQUIRE) and Spring names (none, want, need)
  private ClientAuth clientAuthByValue(String value) {
    for (ClientAuth currentAuth : ClientAuth.values()) {
      // Upper-casing first lets enum names match in any case, so "require" gives REQUIRE; "want"
      // and "need" match no enum name and fall through to the switch.
      if (currentAuth.name().equals(value.toUpperCase())) {
        return currentAuth;
      }
    }
    ClientAuth auth;
    switch (value.toLowerCase()) {
      case "none":
        auth = ClientAuth.NONE;
        break;
      case "want":
        auth = ClientAuth.OPTIONAL;
        break;
      case "need":
        auth = ClientAuth.REQUIRE;
        break;
      default:
        throw new IllegalArgumentException(
            "Illegal property: server.ssl.client-auth. Available values: none, want," + " need");
    }
    return auth;
  }
}
