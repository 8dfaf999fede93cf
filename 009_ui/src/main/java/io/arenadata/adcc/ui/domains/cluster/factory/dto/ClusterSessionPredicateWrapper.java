/*
 * Immutable pairing of a cluster id with session-monitor criteria; @Data on final fields generates
 * a constructor, getters, equals, hashCode and toString, but no setters.
 */
package io.arenadata.adcc.ui.domains.cluster.factory.dto;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;

import lombok.Data;

@Data
public class ClusterSessionPredicateWrapper {

    private final int clusterId;

    private final ClusterSessionMonitorCriteriaDto criteriaDto;
}
