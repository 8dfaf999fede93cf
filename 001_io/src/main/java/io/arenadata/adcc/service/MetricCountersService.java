/*
 * Accepts AdccServiceModel MetricCounters messages through one add method.
 */
package io.arenadata.adcc.service;

import ADBCC.adccService.AdccServiceModel;

public interface MetricCountersService {
    void add(AdccServiceModel.MetricCounters counters);
}
