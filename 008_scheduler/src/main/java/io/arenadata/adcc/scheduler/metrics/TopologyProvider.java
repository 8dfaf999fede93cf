/*
 * Declares a lookup of an optional collection of integers by cluster id.
 */
package io.arenadata.adcc.scheduler.metrics;

import java.util.Collection;
import java.util.Optional;

public interface TopologyProvider {
    Optional<Collection<Integer>> get(int clusterId);
}
