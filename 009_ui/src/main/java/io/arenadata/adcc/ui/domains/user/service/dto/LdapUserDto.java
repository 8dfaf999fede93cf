/*
 * Holds an LDAP username and its group UUIDs in final fields, built through Lombok's builder.
 */
package io.arenadata.adcc.ui.domains.user.service.dto;

import java.util.Collection;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class LdapUserDto {
    private final String username;
    private final Collection<UUID> groupIds;
}
