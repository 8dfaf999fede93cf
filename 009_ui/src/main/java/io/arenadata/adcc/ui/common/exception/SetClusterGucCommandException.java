/*
 * Unchecked exception whose message puts the given stderr text after a fixed refresh hint. A null
 * argument is formatted as "null".
 */
package io.arenadata.adcc.ui.common.exception;

public class SetClusterGucCommandException extends RuntimeException {

    public SetClusterGucCommandException(String stdErr) {
        super(String.format("Some exception happened during setting GUCs. Refresh the page to see current state. Exception: %s", stdErr));
    }
}
