/*
 * Immutable base holder for the fields every reported instance has: id, name, host, version,
 * status and up time. Subclasses call the copy constructor, so a plain base object can be widened
 * into a type-specific one.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

public class InstanceMetadataInfo {
    private final String instanceId;
    private final String name;
    private final String hostName;
    private final String version;
    private final String status;
    /**
     * A primitive field, so it always holds a number and can never be null, unlike the String
     * fields.
     */
    private final long upTime;

    /**
     * Copies each field through the source's getters, so a null source throws
     * NullPointerException. The String values are shared rather than cloned, which is harmless
     * because strings are immutable.
     */
    public InstanceMetadataInfo(final InstanceMetadataInfo dto) {
        this.instanceId = dto.getInstanceId();
        this.name = dto.getName();
        this.hostName = dto.getHostName();
        this.version = dto.getVersion();
        this.status = dto.getStatus();
        this.upTime = dto.getUpTime();
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public long getUpTime() {
        return upTime;
    }

    public InstanceMetadataInfo(final String instanceId, final String name, final String hostName, final String version, final String status, final long upTime) {
        this.instanceId = instanceId;
        this.name = name;
        this.hostName = hostName;
        this.version = version;
        this.status = status;
        this.upTime = upTime;
    }
}
