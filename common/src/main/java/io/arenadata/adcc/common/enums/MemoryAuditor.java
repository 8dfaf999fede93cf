/*
 * Two auditor names. A column value spelled any other way, such as in upper case, makes valueOf
 * throw.
 */
package io.arenadata.adcc.common.enums;

/**
 * Memory auditor of an ADB 6 resource group. The constants are spelled as the cluster's
 * gp_toolkit.gp_resgroup_config.memory_auditor column holds them, because that text is passed
 * straight to valueOf.
 */
public enum MemoryAuditor {
    vmtracker,
    cgroup
}
