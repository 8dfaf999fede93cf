/*
 * Gives the ADB 7 DAO a concrete queueing-command type. It adds no fields and passes database,
 * session id, pid, user name, command text and the parsed tag map unchanged to the base
 * constructor.
 */
package io.arenadata.adcc.adb.v7;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;

import java.util.Map;

public class ResourceGroupQueueingCommandV7DaoDto extends ResourceGroupQueueingCommandDaoDto {
    public ResourceGroupQueueingCommandV7DaoDto(String database,
                                                int sessionId,
                                                int pid,
                                                String username,
                                                String command,
                                                Map<String, String> tags) {
        super(database, sessionId, pid, username, command, tags);
    }
}
