package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A plan node of table "node" with the shared node fields only; NodeDetailsEntity adds timings and
 * metrics.
 */
@Getter
@Entity
@EqualsAndHashCode(callSuper = true)
@Table(name = "node")
public class NodeEntity extends AbstractNodeEntity {
}
