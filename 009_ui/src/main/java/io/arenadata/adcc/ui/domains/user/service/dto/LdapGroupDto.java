/*
 * Value object for one LDAP group; equality compares both name and id, so two entries with the
 * same id but different names are unequal.
 */
package io.arenadata.adcc.ui.domains.user.service.dto;

import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * An LDAP group: its cn and its objectGUID as a UUID.
 */
@Getter
@Builder
@EqualsAndHashCode
public class LdapGroupDto {
    private final String groupName;
    private final UUID groupId;
}
