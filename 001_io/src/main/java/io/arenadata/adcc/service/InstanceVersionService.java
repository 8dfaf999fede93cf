/*
 * Supplies an instance's version as a VersionInfo through one getter.
 */
package io.arenadata.adcc.service;

import io.arenadata.adcc.common.model.version.VersionInfo;

public interface InstanceVersionService {
    VersionInfo getVersion();
}
