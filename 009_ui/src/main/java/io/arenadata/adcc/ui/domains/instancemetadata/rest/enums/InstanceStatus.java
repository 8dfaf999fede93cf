/*
 * Two states an instance can be reported in: UP or DOWN.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.enums;

public enum InstanceStatus {
    UP,
    DOWN
}
