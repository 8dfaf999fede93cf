/*
 * Contract for a data source that the agent starts once and later stops.
 */
package io.arenadata.adcc.agent.service;

/**
 * Source of the data the agent forwards: start() begins receiving, stop() ends it.
 */
public interface SourceExecutor extends Stoppable {
    void start();
}
