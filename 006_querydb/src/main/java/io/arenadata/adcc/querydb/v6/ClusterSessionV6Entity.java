/*
 * JPA entity for table "session" that extends the common session fields with what the session is
 * waiting on: a reason and the id of the blocking session. Equality and hash include the inherited
 * fields.
 */
package io.arenadata.adcc.querydb.v6;

import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Entity
@Table(name = "session")
@EqualsAndHashCode(callSuper = true)
public class ClusterSessionV6Entity extends ClusterSessionEntity {
    @Column(name = "waiting_reason")
    private String waitingReason;
    @Column(name = "waiting_for_session_id")
    private Integer waitingForSessionId;
}
