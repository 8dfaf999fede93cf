/*
 * Filter and sort criteria for listing user sessions, extending the shared table criteria. Lombok
 * generates a builder plus accessors, equals, hashCode and toString.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.session;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.user.validator.AuthenticationUserTypeValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserSessionsSortColumnValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Data
@Builder
@Valid
@NonNull
@EqualsAndHashCode(callSuper = false)
public class UserSessionCriteriaDto extends TableCriteriaDto {

  @Parameter(description = "Full-match filter by session id")
  private final String sessionId;

  @Parameter(description = "User name under which authorization in the system was performed")
  private final String username;

  @Parameter(description = "Role of the user under which authorization in the system was performed")
  private final Integer roleId;

  /**
   * Kept as a String and checked by a custom constraint rather than bound directly to the enum.
   */
  @Parameter(
      description =
          "Type of the user under which authorization in the system was performed (LOCAL/AD)")
  @AuthenticationUserTypeValidator
  private final String userType;

  @Parameter(description = "Time and date range of the user log in")
  private DateTimeRangeDto loginTimeRange;

  /**
   * The four documented names map to the session view's fields, with loginTime standing for the
   * session start.
   */
  @Schema(
      type = "string",
      allowableValues = {"sessionId", "username", "userType", "loginTime"},
      description = "defines the sorting order of user sessions")
  @UserSessionsSortColumnValidator
  private final String sortColumn;
}
