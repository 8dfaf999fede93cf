/*
 * Maps one row of the forbidden database table, keyed by username and cluster id together, with
 * the database names held in a String array converted by StringArrayType. The entity has no
 * setters. ForbiddenUserDbNameDaoImpl replaces a user's rows by deleting them and persisting new
 * instances built with the full constructor.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import io.arenadata.adcc.ui.common.dao.type.StringArrayType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.annotations.Type;

/**
 * One row of forbidden_user_db_name: the databases of one cluster that one user may not see.
 */
@Entity
@Table(name = "forbidden_user_db_name")
@IdClass(ForbiddenUserDbNameEntity.ForbiddenUserDbNameId.class)
public class ForbiddenUserDbNameEntity {
    @Id
    @Column(name = "username")
    private String username;

    @Id
    @Column(name = "cluster_id")
    private Integer clusterId;

    @Type(StringArrayType.class)
    @Column(name = "databases")
    private String[] databases;

    /**
     * No-argument constructor, which JPA needs to build instances from rows.
     */
    public ForbiddenUserDbNameEntity() {
    }

    public ForbiddenUserDbNameEntity(final String username, final Integer clusterId, final String[] databases) {
        this.username = username;
        this.clusterId = clusterId;
        this.databases = databases;
    }

    public String getUsername() {
        return username;
    }

    public Integer getClusterId() {
        return clusterId;
    }

    public String[] getDatabases() {
        return databases;
    }

    /**
     * Primary key: user name and cluster id.
     */
    public static class ForbiddenUserDbNameId implements Serializable {
        private String username;
        private Integer clusterId;

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ForbiddenUserDbNameId)) {
                return false;
            }
            ForbiddenUserDbNameId that = (ForbiddenUserDbNameId) o;
            return Objects.equals(username, that.username) && Objects.equals(clusterId, that.clusterId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(username, clusterId);
        }
    }
}
