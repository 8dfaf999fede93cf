/*
 * The caller hands schedule the registry's ApplicationInfoManager. Each run then builds metadata
 * from the current load ratio and registers it, and stop ends the runs.
 */
package io.arenadata.adcc.agent.scheduler;

import com.netflix.appinfo.ApplicationInfoManager;

import io.arenadata.adcc.agent.provider.LoadRatioProvider;
import io.arenadata.adcc.agent.service.Stoppable;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;
import io.arenadata.adcc.common.mapper.LoadRatioInfoMapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the agent's load ratio as registry metadata every intervalMs milliseconds, once the
 * agent is registered.
 */
public class InstanceMetadataUpdateScheduler implements Stoppable {
    private static final Logger logger = LoggerFactory.getLogger(InstanceMetadataUpdateScheduler.class);

    private final LoadRatioProvider loadRatioProvider;
    private final int intervalMs;
    /**
     * A single thread, so a run never overlaps the previous one.
     */
    private final ScheduledExecutorService executorService =
            Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory("InstanceMetadataUpdateScheduler"));

    public InstanceMetadataUpdateScheduler(final LoadRatioProvider loadRatioProvider, int intervalMs) {
        this.loadRatioProvider = loadRatioProvider;
        this.intervalMs = intervalMs;
    }

    public void schedule(ApplicationInfoManager applicationInfoManager) {
        // Starts at once with no initial delay, then waits intervalMs after each run ends.
        executorService.scheduleWithFixedDelay(() -> {
            try {
                // The interval goes along in whole seconds by integer division: 1500 ms gives 1,
                // and 999 ms gives 0.
                applicationInfoManager.registerAppMetadata(
                        LoadRatioInfoMapper.getInstanceMetadata(loadRatioProvider.get(), intervalMs / 1000));
            } catch (Exception e) {
                // Caught so that one failed run does not cancel the fixed-delay schedule of the
                // later ones.
                logger.error("Cannot update instance metadata: {}", e.getMessage(), e);
            }
        }, 0, intervalMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        executorService.shutdownNow();
    }
}
