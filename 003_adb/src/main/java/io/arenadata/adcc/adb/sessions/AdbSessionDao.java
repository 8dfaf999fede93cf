/*
 * Contract for listing a cluster's sessions together with lock data, optionally filtered by user
 * name, and for ending a session or cancelling or terminating a transaction by process id.
 */
package io.arenadata.adcc.adb.sessions;

import java.util.Collection;

public interface AdbSessionDao {

    Collection<SessionWithSessionLockEntity> getSessions(int clusterId, String filterUsername);

    void terminateSession(int clusterId, int sessionId, Integer[] pids);

    Boolean cancelTransaction(int clusterId, int pid);

    Boolean terminateTransaction(int clusterId, int pid);
}
