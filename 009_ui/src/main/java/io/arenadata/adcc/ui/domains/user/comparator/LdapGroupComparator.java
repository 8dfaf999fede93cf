/*
 * Checks run in a fixed order: null DTOs first, then the configured name on either side, and only
 * then a name comparison that puts null names after real ones, so the configured group beats
 * alphabetical order.
 */
package io.arenadata.adcc.ui.domains.user.comparator;

import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import java.util.Comparator;

/**
 * Orders LDAP groups by name, placing the group with the given name first and nulls last.
 */
public class LdapGroupComparator implements Comparator<LdapGroupDto> {
    
    /**
     * Matched with equals, so case must agree exactly; group names are null-checked before the
     * match.
     */
    private final String groupName;
    
    @Override
    public int compare(LdapGroupDto groupDto1, LdapGroupDto groupDto2) {
        
        if (groupDto1 == null && groupDto2 == null) {
            return 0;
        }
        if (groupDto1 == null) {
            return 1;
        }
        if (groupDto2 == null) {
            return -1;
        }
        if (groupDto1.getGroupName() != null && groupDto1.getGroupName().equals(groupName)) {
            return -1;
        }
        if (groupDto2.getGroupName() != null && groupDto2.getGroupName().equals(groupName)) {
            return 1;
        }
        // Example: with groupName "core", "beta" vs "core" returns 1 at the second name check,
        // while "alpha" vs "beta" reaches this line and gives a negative value.
        return Comparator.comparing(LdapGroupDto::getGroupName, Comparator.nullsLast(Comparator.naturalOrder()))
                .compare(groupDto1, groupDto2);
    }

    public LdapGroupComparator(final String groupName) {
        this.groupName = groupName;
    }
}
