/*
 * Replaces OSHI's operating-system object on Linux so that every component using this bean gets
 * the extended process listing; other platforms fall back to the default.
 */
package io.arenadata.adcc.agent.metrics.oshi;

import io.arenadata.adcc.agent.metrics.oshi.platform.linux.LinuxOperatingSystemExtended;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import org.springframework.stereotype.Component;

import oshi.PlatformEnum;
import oshi.SystemInfo;
import oshi.software.os.OperatingSystem;

/**
 * OSHI's system information whose Linux operating system lists its processes as
 * LinuxOSProcessExtended. On other platforms it is OSHI's own.
 */
@Component
public class SystemInfoExtended extends SystemInfo {

    /**
     * Memoized, so the operating system is created once, on first use, and the same instance is
     * returned after that.
     */
    private final Supplier<OperatingSystem> operatingSystem = Suppliers.memoize(() ->
            SystemInfo.getCurrentPlatform() == PlatformEnum.LINUX ? new LinuxOperatingSystemExtended() : super.getOperatingSystem());

    @Override
    public OperatingSystem getOperatingSystem() {
        return operatingSystem.get();
    }
}
