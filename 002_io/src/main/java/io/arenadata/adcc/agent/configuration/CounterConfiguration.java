/*
 * Registers three counter beans under the qualifiers inCounter, outCounter and failedCounter.
 * inCounter and failedCounter share the type CounterService<String>, so injection points must pick
 * one by name, while outCounter is an ExtendedCounterService with type arguments String and Long.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;
import io.arenadata.adcc.common.service.impl.CounterServiceLastAtImpl;
import io.arenadata.adcc.common.service.impl.StringCounterServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CounterConfiguration {

    @Bean("inCounter")
    public CounterService<String> getInCounterService() {
        return new StringCounterServiceImpl();
    }

    @Bean("outCounter")
    public ExtendedCounterService<String, Long> getOutCounterService() {
        return new CounterServiceLastAtImpl<>();
    }

    @Bean("failedCounter")
    public CounterService<String> getFailedCounterService() {
        return new StringCounterServiceImpl();
    }

}
