/*
 * Getter-only view linking a resource group id to a segment id and a host name.
 */
package io.arenadata.adcc.adb.resourcegroups;

public interface ResourceGroupStatusSegmentEntity {
        int getGroupId();
        int getSegmentId();
        String getHostname();
    }
