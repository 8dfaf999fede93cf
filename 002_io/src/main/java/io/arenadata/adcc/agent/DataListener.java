package io.arenadata.adcc.agent;

/**
 * An interface for dataflow source
 */
public interface DataListener {
    /**
     * start source's job
     */
    void start();
}
