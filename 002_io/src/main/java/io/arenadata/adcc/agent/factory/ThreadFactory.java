/*
 * Eagerly created singleton that makes unstarted threads named after a ThreadNames constant.
 */
package io.arenadata.adcc.agent.factory;

import io.arenadata.adcc.agent.enums.ThreadNames;

public class ThreadFactory {

    private static final ThreadFactory instance = new ThreadFactory();

    private ThreadFactory() {

    }

    public static ThreadFactory getInstance() {
        return instance;
    }

    /**
     * The thread is returned unstarted; the caller must call start.
     */
    public Thread get(final Runnable func, final ThreadNames name) {
        return new Thread(func, name.getName());
    }
}
