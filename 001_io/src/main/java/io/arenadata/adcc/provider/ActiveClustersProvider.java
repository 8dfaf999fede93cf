/*
 * Answers whether a cluster id is active, with an explicit refresh step.
 */
package io.arenadata.adcc.provider;

public interface ActiveClustersProvider {
    boolean isActive(int id);

    void update();
}
