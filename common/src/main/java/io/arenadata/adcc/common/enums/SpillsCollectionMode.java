/*
 * Names match the gRPC enum one for one, so conversion can go by name.
 */
package io.arenadata.adcc.common.enums;

/**
 * Values of the SPILL_METRICS_COLLECTION_MODE setting. The names equal those of the gRPC enum
 * SpillMetricCollectionMode.
 */
public enum SpillsCollectionMode {
    CLUSTER,
    CLUSTER_AND_SEGMENT
}
