/*
 * Serves as a grouping map key: Lombok's equals and hashCode cover all six fields, so rows merge
 * only when date, cluster, database, schema, relation and username are all equal, with null fields
 * matching null.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * The fields relation statistic rows are grouped by before export; equal keys are merged into one
 * row.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ExportRelationStatisticKey {
    private final Date date;
    private final Integer cluster;
    private final String database;
    private final String schema;
    private final String relation;
    private final String username;
}
