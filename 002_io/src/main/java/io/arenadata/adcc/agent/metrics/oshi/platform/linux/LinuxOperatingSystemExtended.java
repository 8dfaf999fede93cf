/*
 * Builds process objects from the process directories without reading each process, so listing all
 * processes stays cheap; only getProcess reads attributes at once.
 */
package io.arenadata.adcc.agent.metrics.oshi.platform.linux;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oshi.driver.linux.proc.CpuStat;
import oshi.driver.linux.proc.ProcessStat;
import oshi.software.os.OSProcess;
import oshi.software.os.linux.LinuxOperatingSystem;
import oshi.util.ParseUtil;

/**
 * Linux operating system whose processes are LinuxOSProcessExtended. Their attributes are read
 * when the caller asks for them (updateAttributes), not when they are listed.
 */
public class LinuxOperatingSystemExtended extends LinuxOperatingSystem {

    /**
     * Boot time in seconds since the epoch.
     */
    public static final long BOOTTIME = CpuStat.getBootTime();

    @Override
    public List<OSProcess> queryAllProcesses() {
        List<OSProcess> processes = new ArrayList<>();
        // Entries whose names do not parse as a positive integer give 0 or less and are skipped.
        for (File pidFile : ProcessStat.getPidFiles()) {
            int pid = ParseUtil.parseIntOrDefault(pidFile.getName(), 0);
            if (pid > 0) {
                // No attributes are read here; the caller must call updateAttributes before using
                // the process.
                processes.add(new LinuxOSProcessExtended(pid));
            }
        }
        return processes;
    }

    @Override
    public OSProcess getProcess(int pid) {
        OSProcess process = new LinuxOSProcessExtended(pid);
        // Returns null when updateAttributes reports false, e.g. when the process has already
        // exited.
        return process.updateAttributes() ? process : null;
    }
}
