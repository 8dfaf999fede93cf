package io.arenadata.adcc.agent.metrics;

import oshi.PlatformEnum;

/**
 * Supplies a configured clock-time value chosen by the platform it is given.
 */
public interface ConfCpuClockTimeProvider {

    /**
     * Returns configured clock time for a specified platform
     *
     * @return configured clock time number
     */
    int get(PlatformEnum platform);

}
