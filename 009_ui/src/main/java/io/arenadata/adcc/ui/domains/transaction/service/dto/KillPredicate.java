/*
 * Immutable value whose cluster and primitive pid are fixed at construction; with no setters,
 * another target needs a new instance.
 */
package io.arenadata.adcc.ui.domains.transaction.service.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The process to cancel or terminate: the cluster it runs on and its pid.
 */
@Getter
@AllArgsConstructor
public class KillPredicate {
    private final ClusterDto clusterDto;
    private final int pid;
}
