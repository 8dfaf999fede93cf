/*
 * Implements AppConfigDao with one EntityManager, using JPQL named queries to read groups and
 * entries and native SQL against adcc.app_config for single-value reads and batched updates.
 */
package io.arenadata.adcc.ui.domains.appconfig.dao.impl;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.domains.appconfig.dao.AppConfigDao;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigGroupEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.transaction.Transactional;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class AppConfigDaoImpl implements AppConfigDao {
    /**
     * A single UPDATE joins app_config to an inline VALUES table of (name, value) pairs, so every
     * parameter in the map changes in one statement.
     */
    private static final String UPDATE_VALUES_QUERY_PATTERN =
        "UPDATE adcc.app_config SET param_value = value FROM (VALUES %s) as t(name, value) " +
            "WHERE param_name = name";

    private final EntityManager entityManager;

    @Override
    public Collection<AppConfigGroupEntity> getConfigGroups() {
        return entityManager
            .createNamedQuery("AppConfigGroup.getConfigGroups", AppConfigGroupEntity.class)
            .getResultList();
    }

    @Override
    public Collection<AppConfigEntity> getByGroup(final AppConfigGroupName group) {
        return entityManager
            .createNamedQuery("AppConfig.getByGroups", AppConfigEntity.class)
            .setParameter("groupName", group)
            .getResultList();
    }

    @Override
    @Transactional
    public void updateValues(final Map<AppConfigParamName, String> values) {
        // An empty map is skipped because the pattern would then produce an empty VALUES list,
        // which is not valid SQL.
        if (!values.isEmpty()) {
            // For a key rendered as FOO this yields (:FOO_name, :FOO_value); with two keys, the
            // pairs are joined by a comma and a space.
            String params = values.keySet().stream()
                .map(name -> String.format("(:%s_name, :%s_value)", name, name))
                .collect(Collectors.joining(", "));

            Query query = entityManager.createNativeQuery(String.format(UPDATE_VALUES_QUERY_PATTERN, params));

            // Binds each pair, the name parameter to the enum constant's name and the value
            // parameter to the new string; executeUpdate needs the transaction opened by
            // @Transactional.
            values.forEach((param, value) -> query
                .setParameter(param.name() + "_name", param.name())
                .setParameter(param.name() + "_value", value)
            );
            query.executeUpdate();
        }
    }

    @Override
    public String getParamValue(String paramName) {
        String query = "SELECT param_value FROM adcc.app_config WHERE param_name = :paramName";
        // getSingleResult throws when no row or more than one row matches, so the parameter name
        // must exist exactly once.
        return (String) entityManager.createNativeQuery(query, String.class)
                .setParameter("paramName", paramName).getSingleResult();
    }

    public AppConfigDaoImpl(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
