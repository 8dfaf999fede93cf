package io.arenadata.adcc.adb.sessions;

import java.util.Collection;

public interface AdbSessionDao {

    Collection<SessionWithSessionLockEntity> getSessions(int connectTimeout, String entrypoint);

    void terminateSession(int connectTimeout, int pid, Integer[] segmentIds);

    /**
     * Both transaction calls return a boxed Boolean, so callers must allow for null.
     */
    Boolean cancelTransaction(int connectTimeout, int pid);

    Boolean terminateTransaction(int connectTimeout, int pid);
}
