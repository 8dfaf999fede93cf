/*
 * Both factories go through load, which opens the file, reads it into a KeyStore of the given type
 * and closes it. The key factory then also unlocks the private keys, while the trust factory only
 * reads certificates.
 */
package io.arenadata.adcc.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads key and trust stores from files, as io.arenadata.ssl.SslObjectsProvider does for the
 * programs that have Spring's SSL properties.
 */
public final class SslUtils {

    private SslUtils() {
    }

    /**
     * The same password unlocks the store and the keys in it.
     */
    public static KeyManagerFactory getKeyManagerFactory(String type, String path, String password)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = load(type, path, password);
        // Uses the platform's default algorithm, so the behaviour follows the JVM's security
        // settings.
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password.toCharArray());
        return factory;
    }

    public static TrustManagerFactory getTrustManagerFactory(String type, String path, String password)
            throws IOException, GeneralSecurityException {
        KeyStore trustStore = load(type, path, password);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // No password is given here, because trust entries are certificates; the password was
        // needed only to load the store.
        factory.init(trustStore);
        return factory;
    }

    private static KeyStore load(String type, String path, String password) throws IOException, GeneralSecurityException {
        // An unknown store type throws KeyStoreException, and a missing file throws
        // FileNotFoundException; both reach the caller.
        KeyStore store = KeyStore.getInstance(type);
        // try-with-resources closes the file even when loading fails, e.g. on a wrong password.
        try (FileInputStream file = new FileInputStream(path)) {
            // A null password throws NullPointerException on toCharArray.
            store.load(file, password.toCharArray());
        }
        return store;
    }
}
