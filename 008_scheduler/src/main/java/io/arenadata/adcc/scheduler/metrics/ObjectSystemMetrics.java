/*
 * Common view of a tracked object: ids, session, cluster and time window.
 */
package io.arenadata.adcc.scheduler.metrics;

import java.sql.Timestamp;

public interface ObjectSystemMetrics {

    long getObjectId();

    int getSessionId();

    int getCluster();

    Timestamp getEndTime();

    Timestamp getStartTime();

}
