/*
 * Segment id and hostname pair with getters, value equality on both fields, and an empty
 * constructor.
 */
package io.arenadata.adcc.adb.cluster;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class SegmentEntity {
    private int segmentId;
    private String hostname;
}
