/*
 * Creates threads named from a fixed base, an optional suffix and a running number.
 */
package io.arenadata.adcc.agent.utils;

import java.util.concurrent.ThreadFactory;

public class AdccThreadFactory implements ThreadFactory {
    private int counter = 0;
    private String prefix = "adcc";

    public AdccThreadFactory(String prefix) {
        // An empty prefix gives adcc-thread-0; a prefix of io gives adcc-io-thread-0.
        if (!prefix.isEmpty())
            this.prefix += "-" +  prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + "-thread-" + counter++);
    }
}
