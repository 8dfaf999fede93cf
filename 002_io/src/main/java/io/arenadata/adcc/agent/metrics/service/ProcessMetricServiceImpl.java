/*
 * Samples the matching operating-system processes on each getMetrics call and attaches session
 * data parsed from their command lines. It then sums the per-process figures into one AdccMetrics
 * for each distinct GpMetrics value. Deltas since the previous call come from a cache of earlier
 * readings, kept in PID order so that joinSortedLists can merge it with the PID-sorted process
 * list. Entries for vanished processes survive a bounded number of calls, and the whole cache is
 * replaced at the end of each call.
 */
package io.arenadata.adcc.agent.metrics.service;

import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.ProcessCacheUtils;
import io.arenadata.adcc.agent.metrics.ProcessMetricService;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetrics;
import io.arenadata.adcc.agent.metrics.model.ProcessMetricsCacheEntry;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessExtended;
import io.arenadata.adcc.agent.metrics.oshi.SystemInfoExtended;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

@Service
public class ProcessMetricServiceImpl implements ProcessMetricService {
    private static final Logger logger = LoggerFactory.getLogger(ProcessMetricServiceImpl.class);
    /**
     * The whole command line must match, so it must contain "postgres" with "con" somewhere after
     * it.
     */
    private static final Pattern PROCESSES_FILTER_REG_EX = Pattern.compile(".*postgres.*con.*");
    /**
     * Passed as the process-count limit so that every matching process is returned.
     */
    private static final int NO_LIMIT = 0;

    private final GpMetricsProcessor gpMetricsProcessor;
    private final SystemInfoExtended systemInfo;
    /**
     * Readings from the previous call in ascending PID order; the list is swapped as a whole
     * rather than edited in place.
     */
    private final AtomicReference<List<ProcessMetricsCacheEntry>> processCache;
    /**
     * How many consecutive calls the entry of an absent process may stay cached.
     */
    private final int processCacheMaxExpirationCounter;

    public ProcessMetricServiceImpl(SystemInfoExtended systemInfo,
                                    GpMetricsProcessor gpMetricsProcessor,
                                    ProcessMetricExecutorProperties properties) {
        this.gpMetricsProcessor = gpMetricsProcessor;
        this.systemInfo = systemInfo;
        this.processCache = new AtomicReference<>(new ArrayList<>());
        int ttl = properties.getProcessCacheExpirationTimeoutInSeconds();
        if (ttl == 0){
            ttl = 15;
        }
        int interval = properties.getQueryIntervalInSeconds();
        if (interval == 0){
            interval = 5;
        }
        // Zero settings fall back to 15 and 5, giving 15 / 5 = 3. Integer division truncates, so a
        // 10-second timeout with a 30-second interval gives 0 and an absent process is dropped on
        // its first miss.
        this.processCacheMaxExpirationCounter = ttl / interval;
    }

    @Override
    public List<AdccMetrics> getMetrics() {
        // PID_ASC ordering is required, because joinSortedLists only matches keys correctly when
        // both inputs ascend, and the cache it builds inherits this order.
        var processes = systemInfo.getOperatingSystem().getProcesses(
                p -> {

                    // The command-line check runs first, so attributes are refreshed only for
                    // candidate processes.
                    if (!PROCESSES_FILTER_REG_EX.matcher(p.getCommandLine()).matches()) {
                        return false;
                    }

                    // Refreshes the process before its uptime and state are read, so the check
                    // below sees current values.
                    p.updateAttributes();

                    /*
                     * When the process runs on the system we always have a value above zero in this field
                     * (this is in msec). When the process is a zombie, duration will be 0 because it has "exited"
                     * and has not been cleaned-up. When the process is invalid, duration will also be 0, because
                     * it has probably been "cleaned".
                     */
                    return p.getUpTime() != 0 && p.getState() != OSProcess.State.INVALID;

                }, OperatingSystem.ProcessSorting.PID_ASC, NO_LIMIT);

        logger.debug("Was found {} processes", processes.size());

        // Read once, so the whole join works against a single snapshot.
        var oldCache = processCache.get();
        // estimate max possible size
        var newCache = new ArrayList<ProcessMetricsCacheEntry>(processes.size());
        // Processes are grouped by GpMetrics equality, so its equals and hashCode decide which
        // processes are summed together.
        Map<GpMetrics, List<ProcessMetrics>> processesByGpMetrics = new HashMap<>();

        // join old cache and current OS process list using common process id
        ProcessCacheUtils
                .joinSortedLists(
                        oldCache, ProcessMetricsCacheEntry::processID, true,
                        processes, OSProcess::getProcessID, true,
                        (oldCacheEntry, process) -> {

                            // means that present in cache but absent in current process list (expired)
                            if (process == null) {
                                // With the default limit of 3, an entry that was seen at counter 0
                                // is carried as 1, 2 and then 3 over successive misses, and it is
                                // dropped on the next miss.
                                if (oldCacheEntry != null && oldCacheEntry.expirationCounter() < processCacheMaxExpirationCounter) {
                                    newCache.add(new ProcessMetricsCacheEntry(
                                            oldCacheEntry.processID(),
                                            oldCacheEntry.expirationCounter() + 1,
                                            oldCacheEntry.uptime(),
                                            oldCacheEntry.procTime(),
                                            oldCacheEntry.bytesRead(),
                                            oldCacheEntry.bytesWritten()));
                                }
                                return;
                            }

                            // The cast requires the operating-system wrapper to return
                            // OSProcessExtended instances; any other type throws
                            // ClassCastException.
                            OSProcessExtended p = (OSProcessExtended) process;

                            GpMetrics gpMetrics = gpMetricsProcessor.process(p.getCommandLine());
                            // skip process in case not retrieve GP info
                            if (gpMetrics.getSessionId() == -1) {
                                // Returning here also leaves no cache entry, so if the process
                                // later yields session info, its first deltas are zero.
                                return;
                            }

                            // -1 here means no active query
                            int ccnt = gpMetrics.getCcnt();

                            int processID = p.getProcessID();
                            long upTime = p.getUpTime();
                            // CPU time counts both kernel and user time.
                            long procTime = p.getKernelTime() + p.getUserTime();
                            long bytesRead = p.getBytesRead();
                            long bytesWritten = p.getBytesWritten();
                            int uptimeDiff = 0;
                            int proctimeDiff = 0;
                            int bytesReadDiff = 0;
                            int bytesWrittenDiff = 0;

                            if (oldCacheEntry != null) {
                                // Each delta is the current value minus the cached one, narrowed
                                // to int, and stays 0 for a process with no cached entry. Example:
                                // 1500 ms of uptime now against 1000 cached gives an uptimeDiff of
                                // 500.
                                uptimeDiff = (int) (upTime - oldCacheEntry.uptime());
                                proctimeDiff = (int) (procTime - oldCacheEntry.procTime());
                                bytesReadDiff = (int) (bytesRead - oldCacheEntry.bytesRead());
                                bytesWrittenDiff = (int) (bytesWritten - oldCacheEntry.bytesWritten());
                            }

                            // Processes with no active query are still cached below, so their
                            // deltas are ready once a query starts.
                            if (ccnt != -1) {
                                // Each process contributes a processCount of 1, so the summed
                                // count equals the size of the group.
                                processesByGpMetrics
                                        .computeIfAbsent(gpMetrics, k -> new ArrayList<>())
                                        .add(new ProcessMetrics(
                                                p.getUniqueSetSize(),
                                                p.getResidentSetSize(),
                                                p.getProportionalSetSize(),
                                                bytesRead,
                                                bytesWritten,
                                                upTime,
                                                procTime,
                                                p.getVirtualSize(),
                                                1,
                                                uptimeDiff,
                                                proctimeDiff,
                                                bytesReadDiff,
                                                bytesWrittenDiff)
                                        );
                            }

                            // Appended in join order, which keeps the new cache in ascending PID
                            // order for the next call.
                            newCache.add(new ProcessMetricsCacheEntry(processID, 0, upTime, procTime, bytesRead, bytesWritten));
                        });

        // Published only after the join, so readers see either the old cache or the complete new
        // one.
        processCache.set(newCache);

        return createAdccMetrics(processesByGpMetrics);
    }

    private List<AdccMetrics> createAdccMetrics(Map<GpMetrics, List<ProcessMetrics>> processesByGpMetrics) {
        // Builds one AdccMetrics per group; HashMap iteration leaves the order of the result
        // unspecified.
        return processesByGpMetrics.entrySet().stream()
                .map(v -> createAdccMetrics(v.getKey(), v.getValue()))
                .collect(Collectors.toList());
    }

    private AdccMetrics createAdccMetrics(GpMetrics gpMetrics, List<ProcessMetrics> processes) {
        // All totals stay at 0 for an empty list, though the caller only builds non-empty groups.
        long uss = 0, rss = 0, pss = 0, bytesRead = 0, bytesWritten = 0, uptime = 0, procTime = 0, virtualSize = 0;
        int processCount = 0, uptimeDiff = 0, proctimeDiff = 0, bytesReadDiff = 0, bytesWrittenDiff = 0;

        for (ProcessMetrics process : processes) {
            uss += process.getUss();
            rss += process.getRss();
            pss += process.getPss();
            bytesRead += process.getBytesRead();
            bytesWritten += process.getBytesWritten();
            uptime += process.getUptime();
            procTime += process.getProcTime();
            virtualSize += process.getVirtualSize();
            processCount += process.getProcessCount();
            uptimeDiff += process.getUptimeDiff();
            proctimeDiff += process.getProctimeDiff();
            bytesReadDiff += process.getBytesReadDiff();
            bytesWrittenDiff += process.getBytesWrittenDiff();
        }

        ProcessMetrics processMetrics = new ProcessMetrics(uss, rss, pss, bytesRead, bytesWritten, uptime, procTime, virtualSize, processCount, uptimeDiff, proctimeDiff, bytesReadDiff, bytesWrittenDiff);
        // The RAM share is taken from the summed RSS, after all processes of the group have been
        // added.
        processMetrics.setRam(calcRam(processMetrics));

        return new AdccMetrics(processMetrics, gpMetrics);
    }

    private double calcRam(ProcessMetrics processMetrics) {
        // Gives a percentage of total physical memory: a summed RSS of 2 GiB against 16 GiB total
        // gives 12.5.
        return 100D * ((double) processMetrics.getRss() / systemInfo.getHardware().getMemory().getTotal());
    }
}
