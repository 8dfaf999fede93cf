/*
 * Holds TLS settings bound from the server.ssl prefix, with Lombok generating the accessors except
 * for the two store setters written here.
 */
package io.arenadata.adcc.agent.properties;

import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Ssl properties values(eg. enabled, keyStore, password, etc.)
 */
@Data
@Component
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

    public void setKeyStore(String keyStore) {
        // When the value contains a colon, only the text between the first and second colon is
        // kept, so "classpath:keystore.jks" becomes "keystore.jks".
        this.keyStore = keyStore.contains(":") ? keyStore.split(":")[1] : keyStore;
    }

    public void setTrustStore(String trustStore) {
        // Strips the colon prefix in the same way as the key store path.
        this.trustStore = trustStore.contains(":") ? trustStore.split(":")[1] : trustStore;
    }
}
