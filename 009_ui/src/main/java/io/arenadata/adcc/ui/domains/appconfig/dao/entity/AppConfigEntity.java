/*
 * Maps each app_config row to a read-only object: custom Hibernate types convert the enum and
 * array columns, and the named query returns every parameter of one group.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.entity;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamType;
import io.arenadata.adcc.ui.common.dao.type.StringArrayType;
import io.arenadata.adcc.ui.domains.appconfig.dao.type.AppConfigGroupNameEnumType;
import io.arenadata.adcc.ui.domains.appconfig.dao.type.AppConfigParamNameEnumType;
import io.arenadata.adcc.ui.domains.appconfig.dao.type.AppConfigParamTypeEnumType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * One application parameter of app_config. Values are read only; they are written by
 * AppConfigDaoImpl.updateValues.
 */
@NamedQuery(
    name = "AppConfig.getByGroups",
    query = "SELECT e FROM AppConfigEntity e WHERE e.group = :groupName"
)
@Entity
@Table(name = "app_config")
public class AppConfigEntity {
    /**
     * The parameter name is the primary key, so each name has at most one row; because the
     * identifier annotation sits on a field, Hibernate reads and fills the fields directly and
     * needs no setters.
     */
    @Id
    @Type(AppConfigParamNameEnumType.class)
    @Column(name = "param_name", nullable = false)
    private AppConfigParamName name;

    /**
     * A nullable column, unlike param_name, which the mapping declares non-null.
     */
    @Column(name = "param_value")
    private String value;

    @Column(name = "default_value")
    private String defaultValue;

    @Type(AppConfigParamTypeEnumType.class)
    @Column(name = "type")
    private AppConfigParamType type;

    @Type(StringArrayType.class)
    @Column(name = "dictionary")
    private String[] dictionary;

    /**
     * Matched against the :groupName parameter of AppConfig.getByGroups.
     */
    @Type(AppConfigGroupNameEnumType.class)
    @Column(name = "group_name")
    private AppConfigGroupName group;

    public AppConfigParamName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public AppConfigParamType getType() {
        return type;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its elements alters
     * this entity's state.
     */
    public String[] getDictionary() {
        return dictionary;
    }

    public AppConfigGroupName getGroup() {
        return group;
    }
}
