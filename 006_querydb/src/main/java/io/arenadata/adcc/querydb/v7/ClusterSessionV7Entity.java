package io.arenadata.adcc.querydb.v7;

import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The base session columns only: ADB 7 reports no wait details.
 */
@Data
@Entity
@Table(name = "session_v7")
@EqualsAndHashCode(callSuper = true)
public class ClusterSessionV7Entity extends ClusterSessionEntity {
}
