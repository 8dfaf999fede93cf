/*
 * Holds who performed an audited operation and how it ended: the result, user name, host name,
 * X-Forwarded-For header and session. All fields are final, are set once in the constructor and
 * are read through Lombok getters.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationResult;

import lombok.Getter;

@Getter
public class AuditInfoDto {
    private final AuditOperationResult result;
    private final String username;
    private final String hostname;
    private final String xForwardedForHeader;
    private final String session;

    public AuditInfoDto(final AuditOperationResult result,
                        final String username,
                        final String hostname,
                        final String xForwardedForHeader,
                        final String session) {
        this.result = result;
        this.username = username;
        this.hostname = hostname;
        this.xForwardedForHeader = xForwardedForHeader;
        this.session = session;
    }
}
