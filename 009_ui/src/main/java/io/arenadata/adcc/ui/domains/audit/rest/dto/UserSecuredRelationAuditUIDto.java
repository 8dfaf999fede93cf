/*
 * One row of a user's secured-relation audit, which names the cluster, database, schema and
 * relation, and gives counts and the last access.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UserSecuredRelationAuditUIDto {

    private final int cluster;

    private final String database;

    private final String schema;

    private final String relation;

    private final int timeAccessed;

    private final long lastAccess;

    private final long totalAccessed;
}
