package io.arenadata.adcc.ui.common.utils;

import io.arenadata.adcc.ui.security.AuthType;
import io.arenadata.adcc.ui.security.authtoken.CustomAuthenticationToken;

import java.util.Collection;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SecurityUtils {

    /**
     * Verifies user authentication, check the following:
     *  - whether user type matches one from forbiddenAuthTypes param
     *
     * @param forbiddenAuthTypes set of user types
     * @throws BadCredentialsException if the user type is forbidden
     */
    public static void restrictForUserTypes(Collection<AuthType> forbiddenAuthTypes) {
        // May be null when the current thread has no authentication, and then the check passes.
        Authentication authentication = getAuthentication();

        // Only CustomAuthenticationToken carries an auth type; other tokens are never restricted
        // here.
        if (authentication instanceof CustomAuthenticationToken authenticationToken &&
            forbiddenAuthTypes.contains(authenticationToken.getAuthType())) {
            throw new BadCredentialsException("Unauthorized");
        }
    }

    /**
     * @return authentication object from SecurityContextHolder
     */
    public static Authentication getAuthentication() {
        // Reads the holder's current context, which by default is per thread.
        return SecurityContextHolder.getContext().getAuthentication();
    }

    private SecurityUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
