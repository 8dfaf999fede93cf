/*
 * Spring Security AuthenticationException with a fixed "Password change required" message, so a
 * login failure can be told apart by its type.
 */
package io.arenadata.adcc.ui.common.exception;

import org.springframework.security.core.AuthenticationException;

public class PasswordChangeRequiredException extends AuthenticationException {

    public PasswordChangeRequiredException() {
        super("Password change required");
    }

}
