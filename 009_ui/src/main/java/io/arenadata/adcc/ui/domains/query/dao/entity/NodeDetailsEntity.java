/*
 * Plan node entity for the node table, adding start and finish times and the node's metrics to the
 * inherited composite key and columns.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.sql.Timestamp;
import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@Entity
@EqualsAndHashCode(callSuper = true)
@Table(name = "node")
public class NodeDetailsEntity extends AbstractNodeEntity {
    @Column(name = "node_start")
    private Timestamp nodeStart;

    @Column(name = "node_finish")
    private Timestamp nodeFinish;

    /**
     * Loaded eagerly with every node; NodeMetricEntity owns the relation through its node field.
     */
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "node")
    private Collection<NodeMetricEntity> metrics;
}
