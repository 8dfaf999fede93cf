/*
 * JPA entity for a row of cluster_database that links a cluster id to a database name. Together
 * they form the composite key described by ClusterDatabaseId. A flag per row records whether
 * metrics export is enabled for that database.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "cluster_database")
@IdClass(ClusterDatabaseId.class)
public class ClusterDatabaseEntity {

	@Id
	@Column(name = "cluster_id", nullable = false, unique = true)
	@Getter private Integer clusterId;

	@Id
	@Getter
	private String database;

    @Column(name = "export_metrics_enabled", nullable = false)
    @Getter
    private boolean isExportMetricsEnabled;


	public ClusterDatabaseEntity(final Integer clusterId, final String database, final boolean isExportMetricsEnabled) {
		this.clusterId = clusterId;
		this.database = database;
		this.isExportMetricsEnabled = isExportMetricsEnabled;
	}

	/**
	 * JPA needs a no-argument constructor to create instances when loading rows.
	 */
	@SuppressWarnings("unused")
	public ClusterDatabaseEntity() {
		//JPA
	}
}
