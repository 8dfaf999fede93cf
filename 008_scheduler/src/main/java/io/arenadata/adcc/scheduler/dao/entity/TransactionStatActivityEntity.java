/*
 * Immutable pid and virtualxid pair whose generated equals and hashCode compare both fields.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class TransactionStatActivityEntity {
    private final int pid;
    private final String virtualxid;
}
