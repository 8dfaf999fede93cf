/*
 * Immutable pid and session id pair; generated equals and hashCode use both fields, suiting
 * hash-based lookups.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class QueryStatActivityEntity {
    private final int pid;
    private final int sessionId;
}
