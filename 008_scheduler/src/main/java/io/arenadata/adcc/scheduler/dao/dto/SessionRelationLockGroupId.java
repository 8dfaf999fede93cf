/*
 * Equality key of lock type and relation, built from a SessionLockEntity; @Data supplies equals
 * and hashCode, so locks can be grouped per type and relation.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.adb.sessions.SessionLockEntity;

import lombok.Data;

@Data
public class SessionRelationLockGroupId {
    private final String lockType;
    private final Long relation;

    public static SessionRelationLockGroupId from(SessionLockEntity it) {
        return new SessionRelationLockGroupId(it.getLockType(), it.getRelation());
    }
}
