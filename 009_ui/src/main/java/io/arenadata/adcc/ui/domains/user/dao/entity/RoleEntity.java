/*
 * Maps a role row and the authority names it grants, with the array converted by AuthoritiesType.
 * The class exposes only getters and has no declared constructor or setter, so code holding a
 * RoleEntity can read it but not change it.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import io.arenadata.adcc.ui.common.dao.type.AuthoritiesType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * A role of this application and the authorities it grants, as stored in the role table (database
 * enum authority[], lower-case names such as manage_users).
 */
@Entity
@Table(name = "role")
public class RoleEntity {
    @Id
    @Column(name = "roleid")
    private Integer roleId;

    @Column(name = "name")
    private String roleName;

    @Type(AuthoritiesType.class)
    @Column(name = "authorities")
    private String[] authorities;

    public Integer getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String[] getAuthorities() {
        return authorities;
    }
}
