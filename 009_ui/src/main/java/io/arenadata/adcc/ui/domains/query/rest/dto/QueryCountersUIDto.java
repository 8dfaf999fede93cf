/*
 * Immutable response holder carrying a single count of running queries.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QueryCountersUIDto {
    private final long running;
}
