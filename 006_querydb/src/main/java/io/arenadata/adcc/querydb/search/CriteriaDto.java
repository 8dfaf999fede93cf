/*
 * Immutable search request, built through the Lombok builder or the all-arguments constructor.
 * Every field is final, and any field the builder leaves unset is null.
 */
package io.arenadata.adcc.querydb.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * One search for CriteriaSearchExecutor: the entity class to query, the filter, the sort column
 * (a dotted path joins associations) and direction, and the page. A null limit falls back to the
 * executor's default.
 */
@Getter
@Builder
@AllArgsConstructor
public class CriteriaDto<T> {
    private final Class<? extends T> tClass;
    private final PredicateProvider<T> predicateProvider;
    private final String sortColumn;
    private final String sortDirection;
    private final Integer offset;
    private final Integer limit;
}
