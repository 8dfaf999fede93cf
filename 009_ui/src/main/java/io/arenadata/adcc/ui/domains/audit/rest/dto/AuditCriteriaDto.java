/*
 * Query parameters shared by audit list endpoints: the statistics window, the sort direction and
 * paging. Lombok's @Data would generate accessors, but the hand-written getters and setters take
 * precedence, so Lombok adds only equals, hashCode and toString.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Pattern;

import lombok.Data;

@Data
public class AuditCriteriaDto {

    @Parameter(
        description = "Sample size of statistics",
        schema = @Schema(allowableValues = {"day", "week", "month"})
    )
    @Pattern(regexp = "^day$|^week$|^month$|\0", message = "allowable values = [day, week, month]")
    private String timesAccessed;

    @Parameter(
        description = "Sorting direction",
        schema = @Schema(allowableValues = {"ASC", "DESC"})
    )
    @Pattern(regexp = "^ASC$|^DESC$|^asc$|^desc$|\0", message = "allowable values = [ASC, DESC]")
    private String sortDirection;

    /**
     * Primitive, so an absent parameter binds as 0 rather than null.
     */
    private int offset;
    /**
     * Boxed, unlike offset, so an absent limit stays null and can be told apart from an explicit
     * 0.
     */
    private Integer limit;

    public String getTimesAccessed() {
        return timesAccessed;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public int getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setTimesAccessed(final String timesAccessed) {
        this.timesAccessed = timesAccessed;
    }

    public void setSortDirection(final String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public void setLimit(final Integer limit) {
        this.limit = limit;
    }
}
