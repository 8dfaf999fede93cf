/*
 * Contract for storing one process metric snapshot per call.
 */
package io.arenadata.adcc.service;

import ADBCC.agent.ProcessMetricSnapshot;

public interface ProcessSystemMetricService {

    void create(final ProcessMetricSnapshot snapshot);

}
