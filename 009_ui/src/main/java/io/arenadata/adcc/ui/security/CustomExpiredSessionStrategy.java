/*
 * When a session marked as expired is detected, the response only gets status 410 Gone; no body,
 * redirect or header is written.
 */
package io.arenadata.adcc.ui.security;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.web.session.SessionInformationExpiredEvent;
import org.springframework.security.web.session.SessionInformationExpiredStrategy;

public class CustomExpiredSessionStrategy implements SessionInformationExpiredStrategy {
    @Override
    public void onExpiredSessionDetected(final SessionInformationExpiredEvent event) {
        event.getResponse().setStatus(HttpServletResponse.SC_GONE);
    }
}
