package io.arenadata.adcc.scheduler.service;

public interface UpdateStatusService {
    /**
     * Covers every cluster; only work that started more than periodInSeconds ago is checked.
     */
    void update(int periodInSeconds);
}
