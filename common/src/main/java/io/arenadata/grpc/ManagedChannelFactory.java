/*
 * Builds client gRPC channels that all share one fixed thread pool, using TLS when an
 * SslObjectsProvider is given and plain text otherwise. The factory owns that pool, so close
 * should be called once the channels are no longer needed. Close stops only the pool, not the
 * channels returned by create.
 */
package io.arenadata.grpc;

import io.arenadata.ssl.SslObjectsProvider;
import io.grpc.ManagedChannel;
import io.grpc.internal.GrpcUtil;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.channel.ChannelOption;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedChannelFactory implements AutoCloseable {

  private static final Logger log = LoggerFactory.getLogger(ManagedChannelFactory.class);

  private final SslObjectsProvider sslObjectsProvider;
  private final ExecutorService grpcExecutor;

  public ManagedChannelFactory(Optional<SslObjectsProvider> sslObjectsProvider, int threadPoolSize) {
    this.sslObjectsProvider = sslObjectsProvider.orElse(null);
    // The threads are daemon threads, so they do not keep the JVM alive; threadPoolSize must be
    // positive or newFixedThreadPool throws.
    this.grpcExecutor =
        Executors.newFixedThreadPool(
            threadPoolSize, GrpcUtil.getThreadFactory("arenadata-grpc-default-executor-%d", true));
  }

  public ManagedChannel create(String target, int timeout, int retryCount) throws Exception {
    // timeout is the connect timeout in milliseconds, so 5000 gives up connecting after five
    // seconds; retryCount caps the retry attempts per call.
    NettyChannelBuilder builder = NettyChannelBuilder.forTarget(target)
        .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout)
        .executor(grpcExecutor).maxRetryAttempts(retryCount);

    if (sslObjectsProvider != null) {
      // The key manager supplies this client's certificate to servers that ask for one, and the
      // trust manager checks the server's certificate.
      SslContext sslContext = GrpcSslContexts.forClient()
          .clientAuth(sslObjectsProvider.getClientAuth())
          .keyManager(sslObjectsProvider.getKeyManagerFactory())
          .trustManager(sslObjectsProvider.getTrustManagerFactory()).build();
      builder.sslContext(sslContext);
    } else {
      builder.usePlaintext();
    }
    return builder.build();
  }

  @Override
  public void close() {
    try {
      shutdownExecutorService(grpcExecutor, 5L);
    } catch (InterruptedException e) {
      log.error("Error during grpc executor termination", e);
    }
  }

  private void shutdownExecutorService(ExecutorService executorService, Long timeToWaitInSeconds)
      throws InterruptedException {
    // An already-terminated pool is left as it is.
    if (executorService.isTerminated()) {
      return;
    }
    executorService.shutdown();
    // Waits up to the given number of seconds (five when called from close) for running tasks,
    // then interrupts whatever is still running.
    if (!executorService.awaitTermination(timeToWaitInSeconds, TimeUnit.SECONDS)) {
      executorService.shutdownNow();
    }
  }
}
