/*
 * Customises the embedded gRPC server before it starts. It sets a fixed-size worker pool for
 * request handling and, only when SSL is enabled in SslProperties, installs a server TLS context.
 * That context is built from a key store, a trust store and a client-auth mode.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.properties.SslProperties;
import io.arenadata.adcc.common.util.SslUtils;
import io.grpc.ServerBuilder;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;

import java.util.concurrent.Executors;

import org.lognet.springboot.grpc.GRpcServerBuilderConfigurer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GrpcServerConfiguration extends GRpcServerBuilderConfigurer {
    private final int threadPoolSize;
    private final SslProperties sslProperties;

    /**
     * The pool size comes from server.grpc.thread-pool-size and defaults to 2 when the property is
     * not set.
     */
    public GrpcServerConfiguration(@Value("${server.grpc.thread-pool-size:2}") int threadPoolSize,
                                   final SslProperties sslProperties) {
        this.threadPoolSize = threadPoolSize;
        this.sslProperties = sslProperties;
    }

    @Override
    public void configure(ServerBuilder<?> serverBuilder) {
        // Every call to configure builds a fresh fixed pool, so all gRPC calls share this many
        // threads at most.
        serverBuilder.executor(Executors.newFixedThreadPool(threadPoolSize));
        // With SSL disabled the server keeps its default plaintext transport and the properties
        // below are never read.
        if (sslProperties.isEnabled()) {
            try {
                // The cast requires the Netty server builder. Any other builder type throws
                // ClassCastException, which the catch below wraps like every other failure.
                NettyServerBuilder builder = (NettyServerBuilder) serverBuilder;
                builder.sslContext(GrpcSslContexts.configure(
                        SslContextBuilder.forServer(
                                SslUtils.getKeyManagerFactory(sslProperties.getKeyStoreType(),
                                        sslProperties.getKeyStore(),
                                        sslProperties.getKeyStorePassword()))
                                .trustManager(SslUtils.getTrustManagerFactory(sslProperties.getTrustStoreType(),
                                        sslProperties.getTrustStore(),
                                        sslProperties.getTrustStorePassword())))
                        .clientAuth(sslProperties.getClientAuth()).build());

            } catch (Exception e) {
                // Store-loading and SSL-context errors are checked exceptions. Rethrowing them
                // unchecked aborts server configuration instead of starting without TLS.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

}
