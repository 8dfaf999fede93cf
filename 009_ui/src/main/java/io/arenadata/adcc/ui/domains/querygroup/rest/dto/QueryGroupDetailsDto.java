/*
 * Holds one query group's detail view: identity, cluster, database, last submission time, query
 * and plan text, and the plan flattened into a list of nodes that reference their children by id.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

import java.sql.Timestamp;
import java.util.List;

@Data
@AllArgsConstructor
public class QueryGroupDetailsDto {
    private final String sqlId;
    private final ClusterName cluster;
    private final String database;
    private final Timestamp lastSubmitted;
    private final String queryText;
    private final String planText;
    private final String type;
    private final List<PlanNodeDto> simplifiedPlan;

    @Data
    public static class PlanNodeDto {
        private final int id;
        private final Integer[] children;
        private final String nodeType;
        private final String relation;
        private final String schema;
        private final Integer sliceId;

        @Setter
        private boolean isRoot;
    }
}
