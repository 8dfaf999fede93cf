/*
 * Query criteria for listing stored LDAP group mappings. It adds two text filters to the paging
 * inherited from TableCriteriaDto, and equality compares only these two fields, not the inherited
 * ones.
 */
package io.arenadata.adcc.ui.domains.user.rest.dto.ldap;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.Parameter;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Filter of the LDAP group to role mappings; the list is sorted by group name.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class LdapGroupMapCriteriaDto extends TableCriteriaDto {
    @Parameter(description = "Case insensitive and partial filter by group name")
    private final String groupName;
    @Parameter(description = "Case insensitive and partial filter by role name")
    private final String roleName;

    /**
     * The sort column is fixed here and does not depend on anything the caller sends.
     */
    @Override
    public String getSortColumn() {
        return "groupName";
    }
}
