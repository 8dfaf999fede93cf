/*
 * Samples OS processes and turns each into memory, I/O and CPU figures plus GpMetrics parsed from
 * its command line. A cache of last-seen counters per process ID survives between getMetrics
 * calls, so each call can report deltas since the previous sample. Entries for vanished processes
 * are carried over until an expiration counter reaches its limit. Processes whose ccnt is -1 are
 * left out. The rest are summed per equal GpMetrics, and RAM is computed as a percentage of
 * totalMemory after merging.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetricsCacheEntry;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessExtended;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oshi.software.os.OSProcess;

public class AdccMetrcisProviderImpl implements AdccMetricsProvider {
    /**
     * This is the divisor for the RAM percentage; a zero value yields Infinity or NaN, not an
     * exception.
     */
    private final long totalMemory;
    /**
     * A vanished process's cache entry is carried over only while its expiration counter is below
     * this value; 0 carries nothing over.
     */
    private final int processCacheMaxExpirationCounter;
    /**
     * Every element must be an OSProcessExtended, because getMetrics casts it and would throw
     * ClassCastException otherwise.
     */
    private final Supplier<List<OSProcess>> osProcessSupplier;
    private final GpMetricsProcessor gpMetricsProcessor;
    /**
     * The whole list is replaced on each call rather than mutated in place.
     */
    private final AtomicReference<List<ProcessMetricsCacheEntry>> processCache = new AtomicReference<>(new ArrayList<>());

    @Override
    public Collection<AdccMetrics> getMetrics() {
        // Process IDs in the cache are unique because buildCache skips carried-over entries for
        // IDs it has just sampled, so this toMap does not hit duplicates.
        Map<Integer, ProcessMetricsCacheEntry> prevValues = processCache
                .get()
                .stream()
                .collect(Collectors.toMap(ProcessMetricsCacheEntry::processID, Function.identity()));

        // toMap throws IllegalStateException if the supplier returns the same process ID twice.
        Map<Integer, AdccMetrics> metricsPerProcess = osProcessSupplier.get()
                .stream().collect(Collectors.toMap(OSProcess::getProcessID, p -> createAdccMetrics((OSProcessExtended) p, prevValues.get(p.getProcessID()))));

        // The cache is rebuilt before the ccnt filter, so filtered-out processes still get
        // baselines for their next deltas.
        processCache.set(buildCache(metricsPerProcess, prevValues));

        // Processes with equal GpMetrics are merged into one summed entry; a GpMetrics seen only
        // once passes through unchanged.
        Map<GpMetrics, AdccMetrics> metricsPerGPMetric = metricsPerProcess.values()
                .stream()
                .filter(m -> m.gpMetrics().getCcnt() != -1)
                .collect(Collectors.toMap(AdccMetrics::gpMetrics, Function.identity(), this::mergeAdccMetrics));

        // RAM is set on the summed RSS, so a group with RSS 2,000,000 and totalMemory 8,000,000
        // reports 25.0.
        return metricsPerGPMetric
                .values()
                .stream()
                .peek((m) -> m.processMetrics().setRam(calcRam(m.processMetrics())))
                .toList();
    }

    private double calcRam(ProcessMetrics processMetrics) {
        return 100d * ((double) processMetrics.getRss() / totalMemory);
    }

    private List<ProcessMetricsCacheEntry> buildCache(Map<Integer, AdccMetrics> metrics, Map<Integer, ProcessMetricsCacheEntry> prevValues) {
        // Each sampled process gets a fresh entry with counter 0 that holds its current absolute
        // counters as the next baseline.
        ArrayList<ProcessMetricsCacheEntry> newCache = new ArrayList<>(metrics.size());
        HashSet<Integer> handledProcesses = new HashSet<>(metrics.size());
        metrics.forEach((processId, m) -> {
            handledProcesses.add(processId);
            newCache.add(new ProcessMetricsCacheEntry(processId,
                    0,
                    m.processMetrics().getUptime(),
                    m.processMetrics().getProcTime(),
                    m.processMetrics().getBytesRead(),
                    m.processMetrics().getBytesWritten()));
        });
        // Cached processes missing from this sample are kept, with upExpirationCounter applied,
        // while their counter is below the limit. A process that returns under the same ID in that
        // window gets deltas measured against the old values.
        prevValues.entrySet()
                .stream()
                .filter(entry -> !handledProcesses.contains(entry.getKey()))
                .filter(entry -> entry.getValue().expirationCounter() < processCacheMaxExpirationCounter)
                .map(entry -> entry.getValue().upExpirationCounter())
                .forEach(newCache::add);
        return newCache;
    }

    /**
     * Every field is summed, including uptime. processCount therefore ends up as the number of
     * merged processes, and the first entry's GpMetrics is kept.
     */
    private AdccMetrics mergeAdccMetrics(AdccMetrics first, AdccMetrics second) {
        return new AdccMetrics(
                new ProcessMetrics(
                        first.processMetrics().getUss() + second.processMetrics().getUss(),
                        first.processMetrics().getRss() + second.processMetrics().getRss(),
                        first.processMetrics().getPss() + second.processMetrics().getPss(),
                        first.processMetrics().getBytesRead() + second.processMetrics().getBytesRead(),
                        first.processMetrics().getBytesWritten() + second.processMetrics().getBytesWritten(),
                        first.processMetrics().getUptime() + second.processMetrics().getUptime(),
                        first.processMetrics().getProcTime() + second.processMetrics().getProcTime(),
                        first.processMetrics().getVirtualSize() + second.processMetrics().getVirtualSize(),
                        first.processMetrics().getProcessCount() + second.processMetrics().getProcessCount(),
                        first.processMetrics().getUptimeDiff() + second.processMetrics().getUptimeDiff(),
                        first.processMetrics().getProctimeDiff() + second.processMetrics().getProctimeDiff(),
                        first.processMetrics().getBytesReadDiff() + second.processMetrics().getBytesReadDiff(),
                        first.processMetrics().getBytesWrittenDiff() + second.processMetrics().getBytesWrittenDiff()
                ),
                first.gpMetrics()
        );
    }

    /**
     * Deltas are 0 for a process with no cached entry; otherwise they are the counter rise cast to
     * int. For example, uptime 12,000 against a cached 10,000 gives 2,000.
     */
    private AdccMetrics createAdccMetrics(OSProcessExtended process, ProcessMetricsCacheEntry prevValue) {
        GpMetrics gpMetrics = gpMetricsProcessor.process(process.getCommandLine());
        return new AdccMetrics(
                new ProcessMetrics(
                        process.getUniqueSetSize(),
                        process.getResidentSetSize(),
                        process.getProportionalSetSize(),
                        process.getBytesRead(),
                        process.getBytesWritten(),
                        process.getUpTime(),
                        process.getKernelTime() + process.getUserTime(),
                        process.getVirtualSize(),
                        1,
                        prevValue == null ? 0 : (int)(process.getUpTime() - prevValue.uptime()),
                        prevValue == null ? 0 : (int)((process.getKernelTime() + process.getUserTime()) - prevValue.procTime()),
                        prevValue == null ? 0 : (int)(process.getBytesRead() - prevValue.bytesRead()),
                        prevValue == null ? 0 : (int)(process.getBytesWritten() - prevValue.bytesWritten())
                ),
                gpMetrics
        );
    }

    public AdccMetrcisProviderImpl(final long totalMemory,
                                   final int processCacheMaxExpirationCounter,
                                   final Supplier<List<OSProcess>> osProcessSupplier,
                                   final GpMetricsProcessor gpMetricsProcessor) {
        this.totalMemory = totalMemory;
        this.processCacheMaxExpirationCounter = processCacheMaxExpirationCounter;
        this.osProcessSupplier = osProcessSupplier;
        this.gpMetricsProcessor = gpMetricsProcessor;
    }

}
