/*
 * Base for the gRPC stub factories. It keeps the timeout and retry count given at construction and
 * passes them, with each target, to a ManagedChannelFactory. This way every subclass opens
 * channels with the same settings.
 */
package io.arenadata.adcc.ui.common.grpc.factory.impl;

import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;

public abstract class AbstractGrpcFactory {
    private final int timeout;
    private final int retryCount;
    private final ManagedChannelFactory managedChannelFactory;

    /**
     * Asks the channel factory for a channel on every call, with no caching in this class. Any
     * exception propagates, and the subclass decides how to report it.
     */
    protected ManagedChannel getChannel(final String target) throws Exception {
        return managedChannelFactory.create(target, timeout, retryCount);
    }

    public AbstractGrpcFactory(final int timeout,
                               final int retryCount,
                               final ManagedChannelFactory managedChannelFactory) {
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.managedChannelFactory = managedChannelFactory;
    }
}
