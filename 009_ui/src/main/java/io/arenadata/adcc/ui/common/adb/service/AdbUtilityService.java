/*
 * Writes GUC settings on a cluster, either a single name and value or a whole map of them.
 */
package io.arenadata.adcc.ui.common.adb.service;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;

import java.util.Map;

public interface AdbUtilityService {
    void writeGuc(ClusterDto cluster, String name, String value);
    void writeGuc(ClusterDto cluster, Map<String, String> gucs);
}
