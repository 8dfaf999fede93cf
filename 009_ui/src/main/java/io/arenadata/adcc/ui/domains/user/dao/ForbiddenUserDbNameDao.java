/*
 * Declares storage of database names forbidden to a user. save takes a username and a map keyed by
 * cluster id with the set of names for each cluster, and writes run under @Transactional.
 */
package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUsernameEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbCriteriaDto;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public interface ForbiddenUserDbNameDao {

    /**
     * Returns one entity per username with its forbidden-name rows loaded eagerly, unlike getAll,
     * which returns the individual ForbiddenUserDbNameEntity rows.
     */
    Collection<ForbiddenUsernameEntity> query(ForbiddenUserDbCriteriaDto criteria);

    Collection<ForbiddenUserDbNameEntity> getAll();

    Collection<ForbiddenUserDbNameEntity> getByUsername(String username);

    long getCountByClusterId(int clusterId);

    @Transactional
    void save(String username, final Map<Integer, Set<String>> clusters);

    @Transactional
    void delete(String username);

    @Transactional
    void deleteByClusterId(int clusterId);
}
