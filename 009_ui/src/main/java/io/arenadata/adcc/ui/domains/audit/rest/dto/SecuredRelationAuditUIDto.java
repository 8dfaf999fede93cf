/*
 * One row of the per-cluster secured-relation audit: who accessed it, the access counts and the
 * last access as a long.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class SecuredRelationAuditUIDto {

    private final String username;

    private final int timeAccessed;

    private final long lastAccess;

    private final long totalAccessed;
}
