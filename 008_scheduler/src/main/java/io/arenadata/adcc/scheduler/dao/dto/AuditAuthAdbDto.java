/*
 * Immutable row tying an auth audit record, by authId, to its ADB session details such as process,
 * database, segment, transaction and cluster.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AuditAuthAdbDto {
    private final int authId;
    private final String pid;
    private final String database;
    private final int port;
    private final String segment;
    private final int transaction;
    private final String cmdCount;
    private final int cluster;
}
