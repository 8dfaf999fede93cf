/*
 * Builds a substring LIKE pattern in one pass: lower-case the text unless told otherwise, escape
 * the three special characters, then wrap it in "%".
 */
package io.arenadata.adcc.common.util;

import java.util.Arrays;
import java.util.Locale;

/**
 * Builds LIKE patterns that find the given text anywhere in a value. "%", "_" and "\" in the text
 * are escaped with "\", so the LIKE must use "\" as its escape character (PostgreSQL's default).
 */
public final class SqlLikePatternUtil {

    public enum Options {
        /**
         * Keeps the case of the text; without it the text is lower-cased, to match a lower-cased
         * column.
         */
        KEEP_CASE
    }

    private SqlLikePatternUtil() {
    }

    /**
     * "50%_Off" gives "%50\%\_off%".
     */
    public static String toLikePattern(String value, Options... options) {
        String text = Arrays.asList(options).contains(Options.KEEP_CASE) ? value : value.toLowerCase(Locale.ROOT);
        // The backslash has to be escaped first; done later, it would double the backslashes just
        // added in front of "%" and "_".
        String escaped = text.replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
        return "%" + escaped + "%";
    }
}
