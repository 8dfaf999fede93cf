/*
 * Immutable description of one group as read from the LDAP server. Instances come from the
 * Lombok-generated builder, because no constructor is written here.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Builder;

@Builder
public class LdapGroupUIDto {

  @Schema(description = "Group ID for ldap-server")
  private final String groupId;

  @Schema(description = "The group name received from the ldap server")
  private final String groupName;

  public String getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }
}
