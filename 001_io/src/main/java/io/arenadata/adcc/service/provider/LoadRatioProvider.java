/*
 * Reports load figures from the "inCounter" and "outCounter" beans. It gives the incoming total,
 * the messages processed since the last call, the out counter's extended value, and per-key maps
 * of both counters. The processed total is kept between calls, so each get consumes the
 * difference. The first call therefore reports everything counted so far.
 */
package io.arenadata.adcc.service.provider;

import io.arenadata.adcc.common.dto.LoadRatioInfo;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;

import java.util.Collections;
import java.util.stream.Collectors;

import lombok.val;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class LoadRatioProvider {

    private final CounterService<String> inCounter;
    private final ExtendedCounterService<String, Long> outCounter;
    /**
     * The processed total seen at the previous get call; it starts at 0.
     */
    private long lastProcessedMessages;

    public LoadRatioProvider(@Qualifier("inCounter") final CounterService<String> inCounter,
                             @Qualifier("outCounter") final ExtendedCounterService<String, Long> outCounter) {
        this.inCounter = inCounter;
        this.outCounter = outCounter;
    }

    public LoadRatioInfo get() {
        val totalProcessed = outCounter.getKeys().stream().mapToLong(outCounter::get).sum();
        val result = new LoadRatioInfo(
                inCounter.getKeys().stream().mapToLong(inCounter::get).sum(),
                totalProcessed - lastProcessedMessages,
                outCounter.getExtendedValue(),
                inCounter.getKeys().stream().collect(Collectors.toMap(v -> v, inCounter::get)),
                outCounter.getKeys().stream().collect(Collectors.toMap(v -> v, outCounter::get)),
                Collections.emptyMap()
        );
        // The total is saved after the result is built so the next call reports only new work. For
        // example, totals of 120 and then 150 report 120 and then 30.
        lastProcessedMessages = totalProcessed;
        return result;
    }
}
