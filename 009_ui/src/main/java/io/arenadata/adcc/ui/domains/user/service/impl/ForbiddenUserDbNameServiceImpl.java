/*
 * Keeps per-user lists of forbidden databases for each cluster, and derives and caches the allowed
 * database names that are left over. Reads and writes of those lists require the ROLE_MANAGE_USERS
 * authority. save and delete write through the DAO and then evict the user's cache entry, so the
 * next getAllowedDbNames call rebuilds it from the DAO and the current cluster list. On a cache
 * miss the rebuild runs under the instance lock that save and delete also hold.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.user.dao.ForbiddenUserDbNameDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameService;
import io.arenadata.adcc.ui.domains.user.service.dto.ForbiddenUserDbNameDto;
import io.arenadata.adcc.ui.domains.user.transformer.dto.ForbiddenUserDbNameRequest;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.cache2k.Cache;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
public class ForbiddenUserDbNameServiceImpl implements ForbiddenUserDbNameService {

	private final ForbiddenUserDbNameDao forbiddenUserDbNameDao;
	private final ClusterService clusterService;
	/**
	 * Maps a username to a map from cluster id to that user's allowed database names; entries are
	 * removed on every save or delete for that user.
	 */
	private final Cache<String, Map<Integer, Collection<String>>> allowedDbNamesCache;
	private final Transformer<ForbiddenUserDbNameRequest, ForbiddenUserDbNameDto> transformer;

	public ForbiddenUserDbNameServiceImpl(
			final ForbiddenUserDbNameDao forbiddenUserDbNameDao,
			ClusterService clusterService,
			Cache<String, Map<Integer, Collection<String>>> allowedDbNamesCache,
			Transformer<ForbiddenUserDbNameRequest, ForbiddenUserDbNameDto> transformer) {
		this.forbiddenUserDbNameDao = forbiddenUserDbNameDao;
		this.clusterService = clusterService;
		this.allowedDbNamesCache = allowedDbNamesCache;
		this.transformer = transformer;
	}

	@Override
	public Collection<ForbiddenUserDbNameDto> get(final UserDetails loggedUser, ForbiddenUserDbCriteriaDto criteriaDto) {
		// A caller without ROLE_MANAGE_USERS gets AccessDeniedException rather than an empty
		// result.
		if (Utils.getAuthoritiesFromUserDetails(loggedUser).contains("ROLE_MANAGE_USERS")) {
			// Each queried record is rebuilt into a request from its username and entities and
			// passed through the transformer; the resulting list is unmodifiable.
			return forbiddenUserDbNameDao.query(criteriaDto).stream()
					.map(dto -> transformer.transform(new ForbiddenUserDbNameRequest(dto.getUsername(), dto.getEntities())))
					.collect(Collectors.toUnmodifiableList());
		} else {
			throw new AccessDeniedException("Access Denied");
		}
	}

	@Override
	public ForbiddenUserDbNameDto getByUsername(final UserDetails loggedUser, final String username) {
		if (Utils.getAuthoritiesFromUserDetails(loggedUser).contains("ROLE_MANAGE_USERS")) {
			// The DAO result for the username is handed to the transformer as is, whether or not
			// any rows exist.
			return transformer
					.transform(new ForbiddenUserDbNameRequest(username, forbiddenUserDbNameDao.getByUsername(username)));
		} else {
			throw new AccessDeniedException("Access Denied");
		}
	}

	/**
	 * Synchronized with delete and with the rebuild block, so this write and its eviction cannot
	 * fall between a rebuild's DAO read and its cache put, which would leave outdated allowed
	 * names cached.
	 */
	@Override
	public synchronized void save(final UserDetails loggedUser, final String username, Map<Integer, Set<String>> clusterDatabasesMap) {
		if (Utils.getAuthoritiesFromUserDetails(loggedUser).contains("ROLE_MANAGE_USERS")) {
			forbiddenUserDbNameDao.save(username, clusterDatabasesMap);
			// Evicting rather than updating makes the next getAllowedDbNames call recompute
			// against both the new forbidden lists and the current clusters.
			allowedDbNamesCache.remove(username);
		} else {
			throw new AccessDeniedException("Access Denied");
		}
	}

	@Override
	public synchronized void delete(final UserDetails loggedUser, final String username) {
		if (Utils.getAuthoritiesFromUserDetails(loggedUser).contains("ROLE_MANAGE_USERS")) {
			forbiddenUserDbNameDao.delete(username);
			allowedDbNamesCache.remove(username);
		} else {
			throw new AccessDeniedException("Access Denied");
		}
	}

	@Override
	public Map<Integer, Collection<String>> getAllowedDbNamesByUsername(String username) {
		// Lock-free fast path; only a miss takes the lock and touches the DAO and the cluster
		// service.
		Map<Integer, Collection<String>> allowedDbNames = allowedDbNamesCache.get(username);
		if (allowedDbNames == null) {
			synchronized (this) {
				// Collectors.toMap rejects two entities with the same cluster id, throwing
				// IllegalStateException.
				Map<Integer, Set<String>> forbiddenDbNames = forbiddenUserDbNameDao.getByUsername(username).stream()
						.collect(Collectors.toMap(ForbiddenUserDbNameEntity::getClusterId, entity -> Set.of(entity.getDatabases())));

				// Clusters whose every database is forbidden are dropped. Example: cluster 1 {a,b}
				// with {a,b} forbidden is absent, while cluster 2 {c} with no entry maps to {c}.
				allowedDbNames = clusterService.get().stream()
						.map(cluster -> getAllowedDbNames(cluster, forbiddenDbNames))
						.filter(Objects::nonNull)
						.collect(Collectors.toMap(Pair::getLeft, Pair::getValue));
				allowedDbNamesCache.put(username, allowedDbNames);
			}
		}
		return allowedDbNames;
	}

	/**
	 * Returns the cluster id paired with its databases minus the forbidden ones, or null when
	 * nothing remains.
	 */
	private Pair<Integer, Set<String>> getAllowedDbNames(ClusterDto cluster, Map<Integer, Set<String>> forbiddenDbNames) {
		if (forbiddenDbNames.containsKey(cluster.getId())) {
			Set<String> forbiddenByCluster = forbiddenDbNames.get(cluster.getId());
			Set<String> allowedDbNames = cluster.getDatabases().stream()
					.filter(dbName -> !forbiddenByCluster.contains(dbName))
					.collect(Collectors.toSet());
			// Null tells the caller's filter to leave this cluster out of the map.
			return allowedDbNames.isEmpty() ? null : Pair.of(cluster.getId(), allowedDbNames);
		}
		// A cluster with no forbidden entry keeps all its databases, and it stays in the map even
		// when it has none.
		return Pair.of(cluster.getId(), Set.copyOf(cluster.getDatabases()));
	}
}
