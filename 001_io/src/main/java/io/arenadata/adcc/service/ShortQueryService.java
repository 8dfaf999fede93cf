/*
 * Contract for persisting one short-query group per call.
 */
package io.arenadata.adcc.service;

import ADBCC.adccService.AdccServiceModel;

public interface ShortQueryService {
    void saveShortQueryGroup(AdccServiceModel.ShortQueryGroup shortQueryGroup);
}
