/*
 * Spring configuration that always defines the channel factory and imports the server builder
 * configurer. The nested class adds the five discovery providers only when the Eureka client class
 * is on the classpath. All five get the same EurekaClient bean and ask it again on every call. The
 * SSL provider is optional, so programs without it still get a channel factory.
 */
package io.arenadata.grpc;

import com.netflix.discovery.EurekaClient;

import io.arenadata.grpc.components.AdbmProvider;
import io.arenadata.grpc.components.AdccServerProvider;
import io.arenadata.grpc.components.AdccUIServerProvider;
import io.arenadata.grpc.components.AgentProvider;
import io.arenadata.grpc.components.SchedulerServerProvider;
import io.arenadata.ssl.SslObjectsProvider;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * gRPC wiring shared by the programs: the server builder configurer, the client channel factory
 * (TLS when an SslObjectsProvider bean exists) and the providers that find the other programs
 * through the program's Eureka client bean.
 */
@Configuration
@Import(GrpcServerBuilderConfigurer.class)
public class GrpcAutoConfiguration {

  /**
   * grpc.client.thread-pool-size threads, shared by all client channels; it must be positive.
   */
  @Bean
  public ManagedChannelFactory managedChannelFactory(
      Optional<SslObjectsProvider> sslObjectsProvider,
      @Value("${grpc.client.thread-pool-size:4}") int threadPoolSize) {
    // The pool size is 4 when the property is not set.
    return new ManagedChannelFactory(sslObjectsProvider, threadPoolSize);
  }

  /**
   * The providers need a bean of the Eureka client, which each program brings.
   */
  @Configuration
  @ConditionalOnClass(EurekaClient.class)
  public static class ComponentProvidersConfiguration {

    /**
     * The condition checks only the class; if the class is present but no EurekaClient bean
     * exists, creating these beans fails at startup.
     */
    @Bean
    public AdccServerProvider adccServerProvider(EurekaClient eurekaClient) {
      return new AdccServerProvider(eurekaClient);
    }

    @Bean
    public AdccUIServerProvider adccUIServerProvider(EurekaClient eurekaClient) {
      return new AdccUIServerProvider(eurekaClient);
    }

    @Bean
    public SchedulerServerProvider schedulerServerProvider(EurekaClient eurekaClient) {
      return new SchedulerServerProvider(eurekaClient);
    }

    @Bean
    public AgentProvider agentProvider(EurekaClient eurekaClient) {
      return new AgentProvider(eurekaClient);
    }

    @Bean
    public AdbmProvider adbmProvider(EurekaClient eurekaClient) {
      return new AdbmProvider(eurekaClient);
    }
  }
}
