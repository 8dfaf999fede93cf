/*
 * Maps a system user row keyed by username and cluster name together, with the authorities
 * converted by AuthoritiesType. Apart from the constructors, setPassword is the only way to change
 * a field. The name, cluster and authorities stay as they were built or loaded.
 */
package io.arenadata.adcc.ui.domains.user.dao.entity;

import io.arenadata.adcc.ui.common.dao.type.AuthoritiesType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

import org.hibernate.annotations.Type;

/**
 * A technical user of one cluster (the cluster's side calls the system endpoints with it). The
 * password is kept as a bcrypt hash; the authorities are lower-case authority names.
 */
@Entity
@Table(name = "system_user")
@IdClass(SystemUserEntity.SystemUserId.class)
public class SystemUserEntity {
    @Id
    @Column(name = "username")
    private String username;

    @Id
    @Column(name = "cluster_name")
    private String clusterName;

    @Column(name = "password")
    private String password;

    @Type(AuthoritiesType.class)
    @Column(name = "authorities")
    private String[] authorities;

    /**
     * No-argument constructor, which JPA needs to build instances from rows.
     */
    public SystemUserEntity() {
    }

    public SystemUserEntity(final String username, final String clusterName, final String password,
                            final String[] authorities) {
        this.username = username;
        this.clusterName = clusterName;
        this.password = password;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getPassword() {
        return password;
    }

    public String[] getAuthorities() {
        return authorities;
    }

    /**
     * The value is stored exactly as given, so any hashing must happen before this call.
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Primary key: user name and cluster name.
     */
    public static class SystemUserId implements Serializable {
        private String username;
        private String clusterName;

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SystemUserId)) {
                return false;
            }
            SystemUserId that = (SystemUserId) o;
            return Objects.equals(username, that.username) && Objects.equals(clusterName, that.clusterName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(username, clusterName);
        }
    }
}
