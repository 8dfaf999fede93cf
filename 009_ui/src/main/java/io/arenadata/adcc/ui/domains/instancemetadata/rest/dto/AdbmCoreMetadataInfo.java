/*
 * Immutable holder for one core server's host, up timestamp, version and InstanceStatus; Lombok
 * @Data generates its constructor, getters, equals, hashCode and toString.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.ui.domains.instancemetadata.rest.enums.InstanceStatus;
import lombok.Data;

@Data
public class AdbmCoreMetadataInfo {
    private final String host;
    private final Long serviceUpTimestamp;
    private final String version;
    private final InstanceStatus instanceStatus;
}
