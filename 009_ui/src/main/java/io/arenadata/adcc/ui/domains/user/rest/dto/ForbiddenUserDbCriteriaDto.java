/*
 * Paging criteria for listing forbidden users, filtered by a partial username. The constructor
 * replaces each null paging argument with a default, and sorting is always by username.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.Parameter;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Objects;

@Getter
@EqualsAndHashCode(callSuper = false)
public class ForbiddenUserDbCriteriaDto extends TableCriteriaDto {
    private static final int DEFAULT_LIMIT = 10;
    private static final int DEFAULT_OFFSET = 0;
    private static final String DEFAULT_SORT_DIRECTION = "ASC";

    @Parameter(description = "Case insensitive and partial filter by username")
    private final String advancedUser;

    @Override
    public String getSortColumn() {
        return "username";
    }

    /**
     * For example, ("ad", null, 20, null) yields limit 10, offset 20 and direction ASC. Equality
     * compares only advancedUser and ignores the inherited paging values.
     */
    public ForbiddenUserDbCriteriaDto(String advancedUser, Integer limit, Integer offset, String sortDirection) {
        this.advancedUser = advancedUser;
        setLimit(Objects.requireNonNullElse(limit, DEFAULT_LIMIT));
        setOffset(Objects.requireNonNullElse(offset, DEFAULT_OFFSET));
        setSortDirection(Objects.requireNonNullElse(sortDirection, DEFAULT_SORT_DIRECTION));
    }
}
