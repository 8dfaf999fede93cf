/*
 * Segment-level object record with last update timestamps keyed by integer id.
 */
package io.arenadata.adcc.scheduler.metrics;

import java.sql.Timestamp;
import java.util.Map;

public interface ObjectSegmentsMetrics extends ObjectSystemMetrics {

    Map<Integer, Timestamp> getSegmentLastUpdates();

}
