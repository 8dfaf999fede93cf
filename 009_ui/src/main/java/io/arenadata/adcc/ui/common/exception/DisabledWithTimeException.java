/*
 * Spring Security DisabledException that also carries a long blockedTime, set at construction and
 * read through getBlockedTime(). Any code that catches DisabledException also catches it.
 */
package io.arenadata.adcc.ui.common.exception;

import org.springframework.security.authentication.DisabledException;

public class DisabledWithTimeException extends DisabledException {

    private final long blockedTime;

    public DisabledWithTimeException(String msg, long blockedTime) {
        super(msg);
        this.blockedTime = blockedTime;
    }

    public long getBlockedTime() {
        return blockedTime;
    }

}
