/*
 * Read model for one relation's detailed access statistics; lastAccess is a boxed Long, so it may
 * be null.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DetailedRelationAuditUIDto {
    private final String schema;
    private final String name;
    private final TimeAccessedTotalUIDto timeAccessedTotal;
    private final Long lastAccess;
}
