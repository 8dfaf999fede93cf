/*
 * Contract for handling one SpillSnapshot per call, passed as a single object.
 */
package io.arenadata.adcc.service;

import ADBCC.agent.SpillSnapshot;

public interface SpillService {
    void process(final SpillSnapshot spillSnapshotList);
}
