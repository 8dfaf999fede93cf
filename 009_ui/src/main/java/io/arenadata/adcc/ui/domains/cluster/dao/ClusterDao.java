/*
 * Contract for reading and changing cluster records as ClusterEntity objects: plain or
 * criteria-filtered listing, lookup by id or name, creation together with a database list, and
 * updates of settings, databases, export databases, archive flag and topology. One cluster can be
 * marked as the default and read back by entity or by id.
 */
package io.arenadata.adcc.ui.domains.cluster.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.ClusterDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;

import java.util.Collection;

public interface ClusterDao {

	Collection<ClusterEntity> get();

	/**
	 * Filtered listing, where the table criteria and the predicate provider together decide which
	 * entities come back.
	 */
	Collection<ClusterEntity> get(TableCriteriaDto request, PredicateProvider<ClusterEntity> predicateProvider);

	ClusterEntity get(int clusterId);

	Integer getIdOfDefaultCluster();

	ClusterEntity getByName(String clusterName);

	ClusterEntity create(ClusterDaoDto clusterDaoDto, Collection<String> databases);

	ClusterEntity update(int clusterId, ClusterDaoDto clusterDaoDto);

	ClusterEntity updateDatabases(int clusterId, Collection<String> databases);

	void remove(int clusterId);

	/**
	 * Answers per cluster id whether any queries are recorded for it, for example before calling
	 * remove.
	 */
	boolean existQueries(int clusterId);

	void setDefault(int clusterId);

	ClusterEntity getDefault();

	void updateExportDatabases(int clusterId, Collection<String> databases);

	void setArchived(int id, boolean value);

	void setTopology(int id, String topology);
}
