/*
 * Abstract base for the fields every queueing command shares. Concrete subclasses, such as the
 * version 6 one, pass these six through this constructor and add their own fields.
 */
package io.arenadata.adcc.adb.resourcegroups;

import java.util.Map;

import lombok.Getter;

/**
 * A command waiting for a slot of its resource group. Subclasses add what their storage version
 * reports beyond this.
 */
@Getter
public abstract class ResourceGroupQueueingCommandDaoDto {
    private final String database;
    private final int sessionId;
    private final int pid;
    private final String username;
    private final String command;
    /**
     * The map passed in is stored by reference; this constructor makes no copy, so later changes
     * to the caller's map show through the getter.
     */
    private final Map<String, String> tags;

    public ResourceGroupQueueingCommandDaoDto(String database,
                                              int sessionId,
                                              int pid,
                                              String username,
                                              String command,
                                              Map<String, String> tags) {
        this.database = database;
        this.sessionId = sessionId;
        this.pid = pid;
        this.username = username;
        this.command = command;
        this.tags = tags;
    }
}
