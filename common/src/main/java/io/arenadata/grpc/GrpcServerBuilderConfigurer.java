/*
 * Customizes the gRPC server builder before the server starts. It can swap in a fixed-size
 * executor. When an SslObjectsProvider bean exists, it also installs a server TLS context built
 * from that provider's key managers, trust managers and client-auth mode.
 */
package io.arenadata.grpc;

import io.arenadata.adcc.common.util.NamedThreadFactory;
import io.arenadata.ssl.SslObjectsProvider;
import io.grpc.ServerBuilder;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;

import java.util.Optional;
import java.util.concurrent.Executors;

import org.lognet.springboot.grpc.GRpcServerBuilderConfigurer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GrpcServerBuilderConfigurer extends GRpcServerBuilderConfigurer {

  private final int threadPoolSize;
  private final SslObjectsProvider sslObjectsProvider;

  public GrpcServerBuilderConfigurer(
      @Value("${grpc.thread-pool-size:0}") int threadPoolSize,
      Optional<SslObjectsProvider> sslObjectsProvider) {
    this.threadPoolSize = threadPoolSize;
    // Null marks plain-text mode, and configure checks it to skip TLS setup.
    this.sslObjectsProvider = sslObjectsProvider.orElse(null);
  }

  @Override
  public void configure(ServerBuilder<?> serverBuilder) {
    // The default 0 keeps the builder's own executor; a value of 8, for example, gives a pool of
    // eight named threads.
    if (threadPoolSize > 0) {
      serverBuilder.executor(Executors.newFixedThreadPool(threadPoolSize,
          new NamedThreadFactory("sb-grpc-server-executor")));
    }
    if (sslObjectsProvider == null) {
      return;
    }
    NettyServerBuilder builder;
    try {
      // TLS setup needs the Netty builder, so any other builder type fails the cast; that failure,
      // like any TLS build error, is rethrown unchecked so startup stops.
      builder = (NettyServerBuilder) serverBuilder;
      SslContext sslContext = GrpcSslContexts
          .configure(SslContextBuilder.forServer(sslObjectsProvider.getKeyManagerFactory())
              .trustManager(sslObjectsProvider.getTrustManagerFactory()))
          .clientAuth(sslObjectsProvider.getClientAuth())
          .build();
      builder.sslContext(sslContext);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
}
