/*
 * Read-only view of one active login session, built once through the constructor and exposed
 * through getters. It describes the session's identity, user, role IDs, authentication type and
 * start time for API documentation.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.session;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

public class ActiveUserSessionUIDto {

  @Parameter(description = "User session id")
  private final String sessionId;

  @Parameter(description = "The user under which authorization in the system was performed")
  private final String username;

  @Parameter(description = "Collection of user role IDs")
  private final Collection<Integer> roleIds;

  /**
   * The schema points at the enum class, so the documented allowed values follow the
   * AuthenticationUserType constants.
   */
  @Parameter(
      description = "User authentication type",
      schema = @Schema(implementation = AuthenticationUserType.class))
  private final AuthenticationUserType userType;

  /**
   * Epoch-style milliseconds; for example, 90000 means 90 seconds later than 0 on the same clock.
   */
  @Parameter(
      description =
          "Time (milliseconds) of user authorization in the system and the beginning of his active session")
  private final Long loginTime;

  /**
   * Every argument may be null, since nothing is checked here.
   */
  public ActiveUserSessionUIDto(
      String sessionId,
      String username,
      Collection<Integer> roleIds,
      AuthenticationUserType userType,
      Long loginTime) {
    this.sessionId = sessionId;
    this.username = username;
    // The collection reference is kept as passed, not copied, so later changes by the caller show
    // through getRoleIds.
    this.roleIds = roleIds;
    this.userType = userType;
    this.loginTime = loginTime;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getUsername() {
    return username;
  }

  public Collection<Integer> getRoleIds() {
    return roleIds;
  }

  public AuthenticationUserType getUserType() {
    return userType;
  }

  public Long getLoginTime() {
    return loginTime;
  }
}
