/*
 * Spring Security AuthenticationException with a fixed "Number of attempts exceeded" message and
 * no cause.
 */
package io.arenadata.adcc.ui.common.exception;

import org.springframework.security.core.AuthenticationException;

public class ExceededAttemptsException extends AuthenticationException {

    public ExceededAttemptsException() {
        super("Number of attempts exceeded");
    }

}
