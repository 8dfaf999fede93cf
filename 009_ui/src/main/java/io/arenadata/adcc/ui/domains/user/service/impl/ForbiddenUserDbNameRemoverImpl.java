/*
 * Removes a deleted cluster's forbidden-database records through the DAO and then clears the whole
 * allowed-database-names cache. The cache is keyed by String, and each value is a map with Integer
 * keys, so removing one cluster would otherwise mean editing many entries.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.ui.domains.user.dao.ForbiddenUserDbNameDao;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameRemover;

import java.util.Collection;
import java.util.Map;

import org.cache2k.Cache;
import org.springframework.stereotype.Service;

/**
 * Drops the forbidden database names of a cluster that is deleted. The allowed-names cache is
 * emptied, since every user's entry may list that cluster.
 */
@Service
public class ForbiddenUserDbNameRemoverImpl implements ForbiddenUserDbNameRemover {

    private final ForbiddenUserDbNameDao forbiddenUserDbNameDao;
    private final Cache<String, Map<Integer, Collection<String>>> allowedDbNamesCache;

    @Override
    public void removeByClusterId(final int clusterId) {
        // The rows are deleted before the cache is cleared; in the reverse order, a cache entry
        // filled between the two steps could still reflect the old rows. removeAll drops every key
        // instead of editing the maps in place.
        forbiddenUserDbNameDao.deleteByClusterId(clusterId);
        allowedDbNamesCache.removeAll();
    }

    public ForbiddenUserDbNameRemoverImpl(final ForbiddenUserDbNameDao forbiddenUserDbNameDao,
                                          final Cache<String, Map<Integer, Collection<String>>> allowedDbNamesCache) {
        this.forbiddenUserDbNameDao = forbiddenUserDbNameDao;
        this.allowedDbNamesCache = allowedDbNamesCache;
    }
}
