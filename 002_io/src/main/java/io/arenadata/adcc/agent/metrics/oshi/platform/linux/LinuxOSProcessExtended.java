/*
 * Linux process view that reads /proc directly and adds unique and proportional set sizes to
 * OSHI's process model. The constructor reads the command line once, and every other attribute
 * stays at its default until updateAttributes runs. updateAttributes reads the io, status and stat
 * files, fills gaps in status from the stat line, converts clock ticks to milliseconds, and then
 * sums memory sizes from smaps. The process supplier relies on this refresh order before testing
 * uptime and state.
 */
package io.arenadata.adcc.agent.metrics.oshi.platform.linux;

import io.arenadata.adcc.agent.metrics.oshi.OSProcessExtended;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.driver.linux.proc.ProcessStat;
import oshi.software.common.AbstractOSProcess;
import oshi.software.os.OSProcess;
import oshi.software.os.OSThread;
import oshi.software.os.linux.LinuxOSThread;
import oshi.software.os.linux.LinuxOperatingSystem;
import oshi.util.ExecutingCommand;
import oshi.util.FileUtil;
import oshi.util.ParseUtil;
import oshi.util.Util;
import oshi.util.platform.linux.ProcPath;

/**
 * The OSProcessExtended implementation
 */
public class LinuxOSProcessExtended extends AbstractOSProcess implements OSProcessExtended {
    private static final Logger logger = LoggerFactory.getLogger(LinuxOSProcessExtended.class);
    /**
     * Maps each ProcPidStat ordinal to the zero-based field index in the stat line; for example
     * PPID, order 4, maps to index 3. After parsing with this table, statArray[stat.ordinal()]
     * holds that field.
     */
    private static final int[] PROC_PID_STAT_ORDERS = new int[ProcPidStat.values().length];

    public static final String STATE_FIELD = "State";
    public static final String PROC_DIR = "/proc/";

    private String name;
    /**
     * Always empty; getPath returns it unchanged.
     */
    private final String path = "";
    private final String commandLine;
    /**
     * Stays INVALID until updateAttributes succeeds, and returns to INVALID whenever the stat file
     * reads as empty.
     */
    private OSProcess.State state = OSProcess.State.INVALID;
    private int parentProcessID;
    private int threadCount;
    private long residentSetSize;
    private long uniqueSetSize;
    private long proportionalSetSize;
    private long kernelTime;
    private long userTime;
    private long startTime;
    private long upTime;
    private long bytesRead;
    private long bytesWritten;
    private long virtualSize;

    static {
        // Runs once when the class loads, filling the order table before any instance parses a
        // stat line.
        ProcPidStat[] procPidStats = ProcPidStat.values();
        for (int i = 0; i < procPidStats.length; i++) {
            ProcPidStat stat = procPidStats[i];
            PROC_PID_STAT_ORDERS[stat.ordinal()] = stat.getOrder() - 1;
        }
    }

    /**
     * <p>Constructor for LinuxOSProcessExtended.</p>
     *
     * @param pid a int.
     */
    public LinuxOSProcessExtended(int pid) {
        super(pid);
        // The command line is read only here and never refreshed, so pattern matching uses the
        // value seen at construction.
        this.commandLine = FileUtil.getStringFromFile(String.format(ProcPath.PID_CMDLINE, pid));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public String getCommandLine() {
        return this.commandLine;
    }

    @Override
    public String getCurrentWorkingDirectory() {
        try {
            // Resolves the cwd link to its canonical path; an unchanged path or an IOException
            // both lead to an empty string.
            String cwdLink = String.format(ProcPath.PID_CWD, this.getProcessID());
            String cwd = new File(cwdLink).getCanonicalPath();
            if (!cwd.equals(cwdLink)) {
                return cwd;
            }
        } catch (IOException e) {
            logger.trace("Couldn't find cwd for pid {}: {}", this.getProcessID(), e.getMessage());
        }
        return "";
    }

    @Override
    public String getUser() {
        return "";
    }

    @Override
    public String getUserID() {
        return "";
    }

    @Override
    public String getGroup() {
        return "";
    }

    @Override
    public String getGroupID() {
        return "";
    }

    @Override
    public OSProcess.State getState() {
        return this.state;
    }

    @Override
    public int getParentProcessID() {
        return this.parentProcessID;
    }

    @Override
    public int getThreadCount() {
        return this.threadCount;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public long getVirtualSize() {
        return this.virtualSize;
    }

    @Override
    public long getResidentSetSize() {
        return this.residentSetSize;
    }

    @Override
    public long getKernelTime() {
        return this.kernelTime;
    }

    @Override
    public long getUserTime() {
        return this.userTime;
    }

    @Override
    public long getUpTime() {
        return this.upTime;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public long getBytesRead() {
        return this.bytesRead;
    }

    @Override
    public long getBytesWritten() {
        return this.bytesWritten;
    }

    @Override
    public List<OSThread> getThreadDetails() {
        // Creates a new thread object for each thread id on every call.
        return ProcessStat.getThreadIds(this.getProcessID()).stream()
                .map(id -> new LinuxOSThread(this.getProcessID(), id))
                .collect(Collectors.toList());
    }

    @Override
    public long getMinorFaults() {
        return 0;
    }

    @Override
    public long getMajorFaults() {
        return 0;
    }

    @Override
    public long getContextSwitches() {
        return 0;
    }

    @Override
    public long getOpenFiles() {
        return ProcessStat.getFileDescriptorFiles(this.getProcessID()).length;
    }

    @Override
    public int getBitness() {
        return 0;
    }

    @Override
    public long getAffinityMask() {
        // Runs taskset for this pid and parses the last whitespace-separated token as hex, so "...
        // mask: f" gives 15. Values wider than 64 bits keep only their low bits, and unparsable
        // output returns 0.
        String mask = ExecutingCommand.getFirstAnswer("taskset -p " + this.getProcessID());
        String[] split = ParseUtil.whitespaces.split(mask);
        try {
            return new BigInteger(split[split.length - 1], 16).longValue();
        } catch (NumberFormatException e) {
            logger.error("Unable to convert long value from affinity mask", e);
            return 0L;
        }
    }

    @Override
    public boolean updateAttributes() {
        Map<String, String> ioStats = FileUtil.getKeyValueMapFromFile("/proc/" + this.getProcessID() + "/io", ":");
        Map<String, String> status = FileUtil.getKeyValueMapFromFile("/proc/" + this.getProcessID() + "/status", ":");
        String stat = FileUtil.getStringFromFile("/proc/" + this.getProcessID() + "/stat");
        // An empty stat means the process could not be read. The method then returns false and
        // every other field keeps its previous value.
        if (stat.isEmpty()) {
            this.state = OSProcess.State.INVALID;
            return false;
        }

        // Must run before name and state are read below, because it fills a blank Name or State in
        // the status map from the stat line.
        getMissingDetails(status, stat);
        // Captured once, so the future-start check and the uptime use the same instant.
        long now = System.currentTimeMillis();
        long[] statArray = ParseUtil.parseStringToLongArray(stat, PROC_PID_STAT_ORDERS,
                ProcessStat.PROC_PID_STAT_LENGTH, ' ');

        // BOOTTIME is treated as seconds and scaled to ticks, then the start tick count is added
        // and the sum converted to ms. For example BOOTTIME 1000, Hz 100 and 250 ticks give
        // (100000 + 250) × 1000 / 100 = 1002500 ms.
        this.startTime = (LinuxOperatingSystemExtended.BOOTTIME * LinuxOperatingSystem.getHz()
                + statArray[ProcPidStat.START_TIME.ordinal()]) * 1000L / LinuxOperatingSystem.getHz();
        // Ensure the process start time is not in the future
        if (this.startTime >= now) {
            // Keeps upTime at least 1 ms, so the supplier's zero-uptime filter does not drop a
            // process that has just started.
            this.startTime = now - 1L;
        }
        this.parentProcessID = (int) statArray[ProcPidStat.PPID.ordinal()];
        this.threadCount = (int) statArray[ProcPidStat.THREAD_COUNT.ordinal()];
        // Converts clock ticks to milliseconds; for example 250 ticks at 100 Hz become 2500 ms.
        this.kernelTime = statArray[ProcPidStat.KERNEL_TIME.ordinal()] * 1000L / LinuxOperatingSystem.getHz();
        this.userTime = statArray[ProcPidStat.USER_TIME.ordinal()] * 1000L / LinuxOperatingSystem.getHz();
        // Taken from the stat line as is, with no unit conversion.
        this.virtualSize = statArray[ProcPidStat.VSZ.ordinal()];
        this.upTime = now - this.startTime;

        // A missing or unparsable io counter becomes 0, including when the io file could not be
        // read.
        this.bytesRead = ParseUtil.parseLongOrDefault(ioStats.getOrDefault("read_bytes", ""), 0L);
        this.bytesWritten = ParseUtil.parseLongOrDefault(ioStats.getOrDefault("write_bytes", ""), 0L);

        this.name = status.getOrDefault("Name", "");

        // Uses the first character of the State value, or "U" when State is absent.
        this.state = ProcessStat.getState(status.getOrDefault(STATE_FIELD, "U").charAt(0));


        // Memory sizes are read last, from smaps, and replace the previous values even when the
        // read fails.
        initMemoriesSetSizes(this.getProcessID());

        return true;
    }

    private void initMemoriesSetSizes(int pid) {
        // Across all mappings, USS is the sum of Private_Clean and Private_Dirty, PSS sums Pss:
        // lines and RSS sums Rss lines. An exception keeps whatever had been summed before it,
        // possibly 0.
        long rss = 0L;
        long uss = 0L;
        long pss = 0L;
        String filename = "/proc/" + pid + "/smaps";

        try {
            List<String> file = FileUtil.readFile(filename, false);

            for (String s : file) {
                if (s.startsWith("Private_Clean") || s.startsWith("Private_Dirty")) {
                    uss += getMemoryValue(s);
                } else if (s.startsWith("Pss:")) {
                    pss += getMemoryValue(s);
                } else if (s.startsWith("Rss")) {
                    rss += getMemoryValue(s);
                }
            }
        } catch (Exception e) {
            logger.debug("Unable to get memories characteristics", e);
        }

        this.uniqueSetSize = uss;
        this.proportionalSetSize = pss;
        this.residentSetSize = rss;
    }

    private static long getMemoryValue(String s) {
        // Reads characters 17 through 24 as a kilobyte count and multiplies by 1024, so 148
        // becomes 151552 bytes; this relies on smaps' fixed column layout.
        return Long.parseLong(s.substring(17, 25).trim()) * 1024;
    }

    private static void getMissingDetails(Map<String, String> status, String stat) {
        // Fill missing status details from the stat line
        if (status != null && stat != null) {
            // In a line such as "123 (java) S 1", the name is the text between the first '(' and
            // the first ')', and the state is the character two positions after ')'. Each value is
            // written only when status has it blank.
            int nameStart = stat.indexOf('(');
            int nameEnd = stat.indexOf(')');
            if (Util.isBlank(status.get("Name")) && nameStart > 0 && nameStart < nameEnd) {
                String statState = stat.substring(nameStart + 1, nameEnd);
                status.put("Name", statState);
            }
            if (Util.isBlank(status.get(STATE_FIELD)) && nameEnd > 0 && stat.length() > nameEnd + 2) {
                String statState = String.valueOf(stat.charAt(nameEnd + 2));
                status.put(STATE_FIELD, statState);
            }
        }
    }

    @Override
    public long getProportionalSetSize() {
        return this.proportionalSetSize;
    }

    @Override
    public long getUniqueSetSize() {
        return this.uniqueSetSize;
    }

    /**
     * Each order is the one-based position of that field in the stat line; the static block turns
     * it into a zero-based index.
     */
    private enum ProcPidStat {
        PPID(4), MINOR_FAULTS(10), MAJOR_FAULTS(12), USER_TIME(14), KERNEL_TIME(15), PRIORITY(18), THREAD_COUNT(20),
        START_TIME(22), VSZ(23), RSS(24);

        private final int order;

        public int getOrder() {
            return this.order;
        }

        ProcPidStat(int order) {
            this.order = order;
        }
    }
}
