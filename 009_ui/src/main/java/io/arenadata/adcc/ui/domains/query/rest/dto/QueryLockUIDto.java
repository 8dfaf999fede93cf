/*
 * Builder-made pair of a lock mode and the queries associated with it.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import lombok.Builder;
import lombok.Getter;

import java.util.Collection;

@Builder
@Getter
public class QueryLockUIDto {
    private final String mode;
    private final Collection<String> queries;
}
