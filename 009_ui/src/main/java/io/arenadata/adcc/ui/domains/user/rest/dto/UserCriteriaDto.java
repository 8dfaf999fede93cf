/*
 * Filter and paging criteria for the user list, built through the generated builder or the
 * four-argument constructor. Status, role id and sort column are each checked by a custom
 * constraint.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserSortColumnValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserStatusValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import jakarta.validation.Valid;

@Valid
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@SuperBuilder
public class UserCriteriaDto extends TableCriteriaDto {
    @Parameter(description = "Case insensitive and partial filter by username")
    private final String username;

    /**
     * This is the only mutable field. The four-argument constructor leaves it null, so a range
     * must be set afterwards or given through the builder.
     */
    @Setter
    @Parameter(description = "Time range of the user status change")
    private DateTimeRangeDto statusChangeDateRange;

    @Parameter(description = "Current user status")
    @UserStatusValidator
    private final String status;

    @Parameter(description = "Filter by role id")
    @RoleValidator
    private final Integer roleId;

    /**
     * Unlike the other criteria classes, the sort column here comes from the request. The
     * generated getter returns this field and so replaces the inherited getSortColumn.
     */
    @Schema(
            type = "string",
            allowableValues = {"username", "statusChangeDate"},
            description = "defines the sorting order of users")
    @UserSortColumnValidator
    private final String sortColumn;

    public UserCriteriaDto(String username, String status, Integer roleId, String sortColumn) {
        this.username = username;
        this.status = status;
        this.roleId = roleId;
        this.sortColumn = sortColumn;
    }
}
