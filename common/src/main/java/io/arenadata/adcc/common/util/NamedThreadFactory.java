/*
 * Threads get the defaults Thread inherits from the calling thread; only the name is set.
 */
package io.arenadata.adcc.common.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "prefix-0", "prefix-1" and so on.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    /**
     * Atomic, so names stay unique when several threads ask for threads at once; numbering starts
     * at 0.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, prefix + "-" + counter.getAndIncrement());
    }
}
