package io.arenadata.adcc.adb.core;

import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.sessions.AdbSessionDao;
import io.arenadata.common.StorageVersionDependent;

/**
 * Everything that is read from or changed on a monitored cluster, for the storage versions the
 * implementation supports.
 */
public interface AdbDao extends AdbClusterDao, AdbResourceGroupDao, AdbSessionDao, StorageVersionDependent {

    /**
     * True when the cluster answers a trivial query.
     */
    boolean checkAvailability();
}
