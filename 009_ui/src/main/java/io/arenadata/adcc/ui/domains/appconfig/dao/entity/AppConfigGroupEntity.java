/*
 * JPA entity for a row of app_config_group, exposed read-only through getters.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.entity;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.ui.domains.appconfig.dao.type.AppConfigGroupNameEnumType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Used by AppConfigDaoImpl.getConfigGroups; groups come back sorted by name.
 */
@NamedQuery(
    name = "AppConfigGroup.getConfigGroups",
    query = "SELECT e FROM AppConfigGroupEntity e ORDER BY name"
)
@Entity
@Table(name = "app_config_group")
public class AppConfigGroupEntity {
    /**
     * The group enum is the primary key, converted to and from the name column by
     * AppConfigGroupNameEnumType.
     */
    @Id
    @Type(value = AppConfigGroupNameEnumType.class)
    @Column(name = "name", nullable = false)
    private AppConfigGroupName name;

    @Column(name = "description")
    private String description;

    /**
     * Kept as a plain string column; nothing here checks it against existing parameters.
     */
    @Column(name = "main_param_name")
    private String mainParamName;

    public AppConfigGroupName getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getMainParamName() {
        return mainParamName;
    }
}
