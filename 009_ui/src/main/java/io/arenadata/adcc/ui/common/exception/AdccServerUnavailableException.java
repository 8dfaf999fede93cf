/*
 * Service-unavailable exception with a fixed message naming the Adcc server and a no-argument
 * constructor.
 */
package io.arenadata.adcc.ui.common.exception;

public class AdccServerUnavailableException extends ServiceUnavailableException {

    public AdccServerUnavailableException() {
        super("Adcc-server is unavailable");
    }
}
