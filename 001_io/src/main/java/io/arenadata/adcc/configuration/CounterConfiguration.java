/*
 * Registers two counter beans, inCounter and outCounter, each a separate CounterServiceLastAtImpl
 * instance so their counts stay apart. The outCounter is what the metric queues are built with.
 */
package io.arenadata.adcc.configuration;

import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;
import io.arenadata.adcc.common.service.impl.CounterServiceLastAtImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CounterConfiguration {

    @Bean("inCounter")
    public CounterService<String> getInCounterService() {
        return new CounterServiceLastAtImpl();
    }

    /**
     * This bean is exposed as an ExtendedCounterService, yet the queue configuration injects it by
     * the qualifier outCounter as a CounterService<String>.
     */
    @Bean("outCounter")
    public ExtendedCounterService<String, Long> getOutCounterService() {
        return new CounterServiceLastAtImpl();
    }

}
