/*
 * Calls the provider's update every delayMs, so its active query snapshot is kept refreshed.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.provider.UIActiveQueryProvider;

public class UpdateUIActiveQueriesScheduler extends AbstractScheduler {

    public UpdateUIActiveQueriesScheduler(final UIActiveQueryProvider uiActiveQueryProvider, int delayMs) {
        super(uiActiveQueryProvider::update, delayMs, "UpdateUIActiveQueriesScheduler");
    }
}
