/*
 * Processes wait-status snapshots and separately applies wait-event update requests, one message
 * per call.
 */
package io.arenadata.adcc.service;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.adccUpdateService.AdccUpdateServiceModel;

public interface WaitEventService {
    void process(AdccServiceModel.WaitStatusSnapshot snapshot);
    void update(AdccUpdateServiceModel.UpdateWaitEventsRequest request);
}
