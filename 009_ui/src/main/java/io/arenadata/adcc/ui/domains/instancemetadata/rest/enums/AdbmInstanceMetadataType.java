/*
 * Maps each instance metadata field to the string key it is stored under, such as hostName or
 * grpc.port; getValue returns that key for lookups.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.enums;

public enum AdbmInstanceMetadataType {
    HOST_NAME("hostName"),
    TYPE("type"),
    VERSION("version"),
    ADB_VERSION("adb-version"),
    GRPC_PORT("grpc.port"),
    HTTP_PORT("management.port"),
    STATUS("status"),
    SERVER_ROLES("server-roles"),
    ADB_STATUS("adb-status"),
    ADB_SEGMENT_ID("segmentId"),
    ADB_CLUSTER_NAME("cluster-name");

    private final String value;

    public String getValue() {
        return value;
    }

    AdbmInstanceMetadataType(final String value) {
        this.value = value;
    }
}
