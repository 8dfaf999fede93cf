/*
 * Gathers the three counter beans chosen by the qualifiers inCounter, outCounter and failedCounter
 * into one injectable holder. Consumers such as LoadRatioProvider then need a single dependency
 * instead of three qualified ones.
 */
package io.arenadata.adcc.agent.provider;

import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class CounterServiceProvider {
    private final CounterService<String> inCounterService;
    /**
     * Besides its per-key counts, the out counter carries an extended Long value, which
     * LoadRatioProvider reports alongside them.
     */
    private final ExtendedCounterService<String, Long> outCounterService;
    private final CounterService<String> failedCounterService;

    public CounterServiceProvider(@Qualifier("inCounter") CounterService<String> inCounterService,
                                  @Qualifier("outCounter") ExtendedCounterService<String, Long> outCounterService,
                                  @Qualifier("failedCounter") CounterService<String> failedCounterService) {
        this.inCounterService = inCounterService;
        this.outCounterService = outCounterService;
        this.failedCounterService = failedCounterService;

    }

    public CounterService<String> getIn() {
        return this.inCounterService;
    }

    public ExtendedCounterService<String, Long> getOut() {
        return this.outCounterService;
    }

    public CounterService<String> getFailed() {
        return this.failedCounterService;
    }
}
