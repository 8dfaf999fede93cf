/*
 * Adds proportional and unique set size getters to OSHI's OSProcess; the Linux implementation
 * reports both in bytes.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import oshi.annotation.concurrent.ThreadSafe;
import oshi.software.os.OSProcess;

/**
 * <p>
 * OSProcessExtended interface.
 * </p>
 *
 * @see oshi.software.os.OSProcess
 */
@ThreadSafe
public interface OSProcessExtended extends OSProcess {

    long getProportionalSetSize();
    long getUniqueSetSize();
}
