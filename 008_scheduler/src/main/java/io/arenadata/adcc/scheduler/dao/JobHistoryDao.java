/*
 * Records job runs: start returns an id later passed to setDone or setError.
 */
package io.arenadata.adcc.scheduler.dao;

public interface JobHistoryDao {
    Long start(String jobName, String jobGroup);

    void setDone(long id);

    void setError(long id, String error);

    void correcting();
}
