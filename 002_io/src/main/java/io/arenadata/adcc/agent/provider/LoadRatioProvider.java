/*
 * Builds a load snapshot from the in, out and failed counters, keyed by message type name. The
 * names come from each handler's data type plus five fixed metric and service types, and get()
 * sums and maps the counters over that set. It also remembers the previous out total, so each call
 * reports how many responses were counted since the prior call.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.ProcessMetricSnapshot;

import com.google.protobuf.Empty;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.ulp.handlers.MessageHandlerTemplate;
import io.arenadata.adcc.common.dto.LoadRatioInfo;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.service.ExtendedCounterService;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class LoadRatioProvider {
    private final CounterService<String> inCounterService;
    private final ExtendedCounterService<String, Long> outCounterService;
    private final CounterService<String> failedCounterService;
    /**
     * Holds simple class names only, so types that share a simple name collapse into one entry;
     * because it is a set, the toMap calls never meet duplicate keys.
     */
    private final Set<String> countersNames;

    /**
     * Holds the out total seen at the previous get(). It starts at 0, so the first call reports
     * the full total.
     */
    private long lastProcessedMessages;

    public LoadRatioProvider(final CounterServiceProvider counterServiceProvider,
                             List<MessageHandlerTemplate> handlers) {
        this.inCounterService = counterServiceProvider.getIn();
        this.outCounterService = counterServiceProvider.getOut();
        this.failedCounterService = counterServiceProvider.getFailed();
        this.countersNames = Stream.concat(handlers.stream().map(MessageHandlerTemplate::getDataType),
                Stream.of(
                        AdccMetrics.class,
                        ProcessMetricSnapshot.class,
                        AdccServiceModel.MetricCounters.class,
                        AdccServiceModel.ShortQueryGroup.class,
                        Empty.class
                ))
                .map(Class::getSimpleName)
                .collect(Collectors.toUnmodifiableSet());
    }

    public LoadRatioInfo get() {
        // Computed once and used both for the delta and to update lastProcessedMessages, so the
        // delta and the stored total always come from the same sum.
        final long outTotal = countersNames.stream()
                .mapToLong(outCounterService::get)
                .sum();
        final LoadRatioInfo result = new LoadRatioInfo(
                // requests
                countersNames.stream()
                        .mapToLong(inCounterService::get)
                        .sum(),
                // responses since the previous call
                outTotal - lastProcessedMessages,
                outCounterService.getExtendedValue(),
                // requests details
                countersNames.stream()
                        .collect(Collectors.toMap(Function.identity(), inCounterService::get)),
                // responses details
                countersNames.stream()
                        .collect(Collectors.toMap(Function.identity(), outCounterService::get)),
                // failed details
                countersNames.stream()
                        .collect(Collectors.toMap(Function.identity(), failedCounterService::get)));
        // Example: totals of 100 and then 150 across two calls give deltas of 100 and 50.
        lastProcessedMessages = outTotal;
        return result;
    }
}
