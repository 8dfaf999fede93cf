/*
 * Describes one command waiting in a version 6 resource group queue, adding its wait time to the
 * shared queueing-command fields.
 */
package io.arenadata.adcc.adb.v6;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;

import java.util.Map;

/**
 * Adds how long the command has been waiting for a slot, in seconds, which version 6 reports.
 */
public class ResourceGroupQueueingCommandV6DaoDto extends ResourceGroupQueueingCommandDaoDto {
    /**
     * Fractional seconds taken from the session's queue-duration interval, so '30 seconds' becomes
     * 30.0. AdbDaoV6ImplTest sorts on it through the column name queueingDuration.
     */
    private final double queueingDuration;

    public ResourceGroupQueueingCommandV6DaoDto(String database,
                                                int sessionId,
                                                int pid,
                                                String username,
                                                String command,
                                                Map<String, String> tags,
                                                double queueingDuration) {
        super(database, sessionId, pid, username, command, tags);
        this.queueingDuration = queueingDuration;
    }

    public double getQueueingDuration() {
        return queueingDuration;
    }
}
