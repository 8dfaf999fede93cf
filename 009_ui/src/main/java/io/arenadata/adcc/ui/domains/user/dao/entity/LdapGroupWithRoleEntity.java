/*
 * Maps the same ldap_group table as LdapGroupEntity and adds the RoleEntity joined on roleid,
 * read-only because the join column is neither insertable nor updatable.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "ldap_group")
public class LdapGroupWithRoleEntity extends AbstractLdapGroupEntity {
    @OneToOne
    @JoinColumn(name = "roleid", referencedColumnName = "roleId", insertable = false, updatable = false)
    private RoleEntity role;

    public RoleEntity getRole() {
        return role;
    }
}
