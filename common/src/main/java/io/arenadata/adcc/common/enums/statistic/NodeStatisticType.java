/*
 * Three node types are tracked; no other type is part of this statistic.
 */
package io.arenadata.adcc.common.enums.statistic;

/**
 * Plan node types whose executing nodes are counted per cluster and minute.
 */
public enum NodeStatisticType {
    BROADCAST_MOTION,
    REDISTRIBUTE_MOTION,
    DYNSEQ_SCAN
}
