/*
 * Read-side view of the forbidden_user_db_name table keyed by username, eagerly loading every row
 * for that username as one collection.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.Collection;

@Entity
@Table(name = "forbidden_user_db_name")
public class ForbiddenUsernameEntity {

    @Id
    @Column(name = "username", nullable = false)
    private String username;

    /**
     * The join reuses the username column and is neither insertable nor updatable, so changes to
     * this collection are not written through this entity.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "username", referencedColumnName = "username", insertable = false, updatable = false)
    private Collection<ForbiddenUserDbNameEntity> entities;

    public String getUsername() {
        return username;
    }

    public Collection<ForbiddenUserDbNameEntity> getEntities() {
        return entities;
    }
}
