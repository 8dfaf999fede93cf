/*
 * Derives case-insensitive integer ids from names.
 */
package io.arenadata.adcc.common.util;

import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The id of a cluster is the hash code of its name in lower case, so "Prod" and "prod" give the
     * same id.
     */
    public static int getHashcodeFromLowerCaseString(String value) {
        // Locale.ROOT keeps lower-casing independent of the JVM locale; under a Turkish locale,
        // for instance, "I" would not become "i" and ids would differ.
        return value.toLowerCase(Locale.ROOT).hashCode();
    }
}
