/*
 * Maps a user row for the login check. The named native query User.getAuth loads the user by
 * username and, in the same select, reports whether a supplied password matches the stored hash,
 * placing the answer in valid. The other user columns come from AbstractUserEntity.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import io.arenadata.adcc.ui.domains.user.dao.entity.AbstractUserEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.NamedNativeQuery;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * When crypt is given the stored hash as its second argument, it reuses that hash's salt, so the
 * result equals the stored value only for the right password. An unknown username returns no row
 * at all.
 */
@NamedNativeQuery(name = "User.getAuth",
        query =
                "SELECT public.crypt(:password, password) = password AS valid, * FROM" +
                " adcc.user WHERE username = :username",
        resultClass = AuthUserEntity.class)
@Table(name = "user")
@Entity
public class AuthUserEntity extends AbstractUserEntity implements Serializable {

    private static final long serialVersionUID = -1206952743077365040L;

    private boolean valid;

    @OneToOne
    @JoinColumn(name = "roleid", referencedColumnName = "roleid", insertable = false, updatable = false)
    private RoleEntity role;

    public void setValid(final boolean valid) {
        this.valid = valid;
    }

    public void setRole(final RoleEntity role) {
        this.role = role;
    }

    public boolean isValid() {
        return valid;
    }

    public RoleEntity getRole() {
        return role;
    }
}
