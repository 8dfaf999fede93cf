/*
 * Static holder for settings: once setEnvironment runs, every read goes to that Environment;
 * before then, reads go to System.getProperty.
 */
package io.arenadata.adcc.agent.utils;

import java.util.Optional;

import org.springframework.core.env.Environment;

/**
 * Reads settings by their plain names (e.g. "eureka.name", "clusterName") for the classes that are
 * not Spring beans. The values come from the agent's Spring environment once it is set, otherwise
 * from the JVM system properties.
 */
public final class PropertyService {

    /**
     * volatile so an environment set on one thread is seen by readers on other threads.
     */
    private static volatile Environment environment;

    private PropertyService() {
    }

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    /**
     * Null when the setting is absent.
     */
    public static String getProperty(String name) {
        Environment env = environment;
        // Read once into a local so the null check and the call use the same value.
        return env != null ? env.getProperty(name) : System.getProperty(name);
    }

    public static String getProperty(String name, String defaultValue) {
        return Optional.ofNullable(getProperty(name)).orElse(defaultValue);
    }

    public static int getProperty(String name, int defaultValue) {
        // Trimmed before parsing, so " 42 " gives 42; a non-number throws instead of returning the
        // default.
        return Optional.ofNullable(getProperty(name)).map(String::trim).map(Integer::parseInt).orElse(defaultValue);
    }

    public static boolean getProperty(String name, boolean defaultValue) {
        // parseBoolean gives false for anything but "true" in any letter case, e.g. "yes".
        return Optional.ofNullable(getProperty(name)).map(String::trim).map(Boolean::parseBoolean).orElse(defaultValue);
    }
}
