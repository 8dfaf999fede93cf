/*
 * Derives counter keys from message objects; a nested class contributes only its own simple name,
 * so nested types that share a name also share a counter.
 */
package io.arenadata.adcc.common.util;

/**
 * Helpers for the load ratio that instances publish to the registry.
 */
public final class EurekaUtils {

    private EurekaUtils() {
    }

    /**
     * The counter key of a message: the simple name of its class, e.g. "QueryStatus" for a
     * Query.QueryStatus.
     */
    public static String getMessageName(Object message) {
        return message.getClass().getSimpleName();
    }
}
