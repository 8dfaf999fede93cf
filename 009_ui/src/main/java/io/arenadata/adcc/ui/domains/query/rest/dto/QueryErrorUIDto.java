/*
 * Builder-made, immutable record of one query error with optional segment and slice identifiers.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class QueryErrorUIDto {
    private final String message;
    private final Integer segId;
    private final Integer sliceId;
}
