/*
 * Getter-only holder with a no-argument constructor, letting a JSON mapper fill its fields by
 * reflection.
 */
package io.arenadata.adcc.dto.cluster;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One segment of a cluster's topology, read from the JSON in adcc.cluster.topology.
 */
@Getter
@NoArgsConstructor
public class SegmentDto {
    private int segmentId;
    private String hostname;
}
