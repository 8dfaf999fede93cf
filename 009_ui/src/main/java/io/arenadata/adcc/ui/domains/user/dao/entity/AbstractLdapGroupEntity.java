/*
 * JPA mapped superclass holding the shared columns of the ldap_group table, so LdapGroupEntity and
 * LdapGroupWithRoleEntity map the same rows through one set of fields.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.util.UUID;

@MappedSuperclass
public class AbstractLdapGroupEntity {
    /**
     * Generated by the persistence provider with the AUTO strategy and stored in the groupid
     * column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "groupid")
    private UUID groupId;

    /**
     * An Integer, so a group may lack a role id; the read-only role join in
     * LdapGroupWithRoleEntity uses this same roleid column.
     */
    @Column(name = "roleid")
    private Integer roleId;

    @Column(name = "name")
    private String groupName;

    public void setGroupId(UUID groupId) {
        this.groupId = groupId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public String getGroupName() {
        return groupName;
    }
}
