/*
 * Contract for reporting this application's own name and version.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.service;

import io.arenadata.adcc.common.model.version.VersionInfo;

public interface InstanceVersionService {

    VersionInfo getVersion();
}
