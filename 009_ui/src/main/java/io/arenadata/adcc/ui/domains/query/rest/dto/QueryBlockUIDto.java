/*
 * Immutable value built only through its builder and read through getters. Every field except the
 * two strings is boxed, so null can mark a value that was not supplied.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class QueryBlockUIDto {
    private final String queryId;
    private final String mode;
    private final Integer gpSegmentId;
    private final Integer database;
    private final Integer relation;
    private final Integer page;
    private final Integer tuple;
    private final Integer aoSegNum;
    private final Integer classOid;
    private final Integer objectOid;
    private final Integer subObjectId;
    private final Integer transaction;
    /**
     * Boxed Boolean, so null is distinct from false.
     */
    private final Boolean fastPath;
}
