/*
 * Carries the request body that links a group from the LDAP server to a role, both required and
 * each checked by its own custom constraint annotation. It has setters and no constructor, so it
 * is filled field by field.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.arenadata.adcc.ui.domains.user.validator.LdapGroupValidator;
import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

public class CreateLdapGroupMapUIDto {

  /**
   * Identified by a string here, while LdapGroupMapUIDto exposes the group ID as a UUID.
   */
  @NotNull
  @LdapGroupValidator
  @Schema(required = true, description = "GroupId from the ldap server")
  private String groupId;

  /**
   * Null fails the NotNull check before the role constraint's result matters.
   */
  @NotNull
  @RoleValidator
  @Schema(required = true, description = "RoleId from the ADCC")
  private Integer roleId;

  public String getGroupId() {
    return groupId;
  }

  public Integer getRoleId() {
    return roleId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setRoleId(Integer roleId) {
    this.roleId = roleId;
  }
}
