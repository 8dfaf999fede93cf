/*
 * Single stop() hook shared by sources, schedulers and other background jobs.
 */
package io.arenadata.adcc.agent.service;

/**
 * Something that runs in the background and can be told to end.
 */
public interface Stoppable {
    void stop();
}
