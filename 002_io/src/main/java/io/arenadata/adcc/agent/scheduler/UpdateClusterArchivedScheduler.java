/*
 * Calls the provider's update on its own thread, delay milliseconds after each previous run ends,
 * so the archived flag is read again periodically.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;

/**
 * Asks the collector servers every delay milliseconds whether the cluster is archived.
 */
public class UpdateClusterArchivedScheduler extends AbstractScheduler {

    public UpdateClusterArchivedScheduler(final ClusterArchivedProvider provider, int delay) {
        super(provider::update, delay, UpdateClusterArchivedScheduler.class.getSimpleName());
    }
}
