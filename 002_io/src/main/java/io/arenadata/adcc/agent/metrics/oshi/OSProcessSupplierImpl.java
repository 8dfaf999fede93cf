/*
 * Supplies the current list of OS processes whose full command line matches a pattern. For each
 * candidate the filter refreshes its attributes and drops any process with zero uptime or an
 * invalid state. The survivors are returned in ascending pid order with no count limit.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

public class OSProcessSupplierImpl implements Supplier<List<OSProcess>> {
    private static final Logger log = LoggerFactory.getLogger(OSProcessSupplierImpl.class);
    /**
     * Passed to getProcesses as the limit argument, so the number of returned processes is not
     * capped.
     */
    private static final int NO_LIMIT = 0;

    private final SystemInfoExtended systemInfo;
    private final Pattern processPattern;

    @Override
    public List<OSProcess> get() {
        final List<OSProcess> processes = systemInfo.getOperatingSystem().getProcesses(p -> {
            // matches needs the whole command line to fit the pattern, not just a substring.
            // Non-matching processes are rejected here, before updateAttributes reads their files.
            if (!processPattern.matcher(p.getCommandLine()).matches()) {
                return false;
            }
            // Refreshes the process data so the uptime and state tested on the next line are
            // current.
            p.updateAttributes();
            // Exclude process with zero up-time or invalid state
            return (p.getUpTime() != 0) && (p.getState() != OSProcess.State.INVALID);
        }, OperatingSystem.ProcessSorting.PID_ASC, NO_LIMIT);

        log.debug("Was found {} processes", processes.size());

        return processes;
    }

    public OSProcessSupplierImpl(final SystemInfoExtended systemInfo, final Pattern processPattern) {
        this.systemInfo = systemInfo;
        this.processPattern = processPattern;
    }
}
