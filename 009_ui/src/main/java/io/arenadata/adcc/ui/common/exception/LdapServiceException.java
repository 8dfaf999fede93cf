/*
 * Unchecked wrapper for LDAP failures whose message is built on each read from the deepest cause.
 * It reports an unreachable host or refused connection differently from other errors.
 */
package io.arenadata.adcc.ui.common.exception;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LdapServiceException extends RuntimeException {
    public LdapServiceException(Throwable e) {
        super(e);
    }

    @Override
    public String getMessage() {
        // The text comes from the bottom of the cause chain, not from the wrapped exception's own
        // message.
        Throwable root = ExceptionUtils.getRootCause(this);
        if (root == null) {
            root = this;
        }
        // For example, a root ConnectException with text "Connection refused" gives "LDAP service
        // is unavailable: Connection refused". Any other root type gets the "Failed to fetch
        // information" prefix instead.
        if (root instanceof UnknownHostException || root instanceof ConnectException) {
            return "LDAP service is unavailable: " + root.getMessage();
        }
        return "Failed to fetch information from the LDAP service: " + root.getMessage();
    }
}
