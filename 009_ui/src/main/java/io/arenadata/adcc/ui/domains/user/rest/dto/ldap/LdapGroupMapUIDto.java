/*
 * Immutable response item pairing an LDAP group with a role, carrying both IDs and display names.
 * All four values are fixed by the only constructor and exposed through getters alone.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

public class LdapGroupMapUIDto {

  /**
   * A UUID, unlike the string group IDs in the create request and LdapGroupUIDto.
   */
  @Schema(description = "Group ID for ldap-server")
  private final UUID groupId;

  @Schema(description = "Group name for ldap-server")
  private final String groupName;

  @Schema(description = "Role ID for adcc")
  private final Integer roleId;

  @Schema(description = "Role name for adcc")
  private final String roleName;

  public UUID getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public Integer getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  /**
   * Arguments are stored as given, with no null checks, so callers decide whether names may be
   * absent.
   */
  public LdapGroupMapUIDto(UUID groupId, String groupName, Integer roleId, String roleName) {
    this.groupId = groupId;
    this.groupName = groupName;
    this.roleId = roleId;
    this.roleName = roleName;
  }
}
