/*
 * Mapped superclass for query plan node rows keyed by the pair of query id and node id; subclasses
 * add columns and the entity mapping.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import io.arenadata.adcc.querydb.type.IntegerArrayType;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.hibernate.annotations.Type;

@Getter
@EqualsAndHashCode
@MappedSuperclass
public abstract class AbstractNodeEntity implements Serializable {

    private static final long serialVersionUID = -4348607890993647930L;

    @Id
    @Column(name = "queryid")
    private Long queryId;

    @Id
    @Column(name = "nodeid")
    private Integer nodeId;

    private Double estimated;

    private Double cost;

    private String state;

    /**
     * Child node ids stored as a database integer array and converted by IntegerArrayType.
     */
    @Type(IntegerArrayType.class)
    private Integer[] children;

    private Integer rsubnode;

    @Column(name = "nodetype")
    private String nodeType;

    private String relation;

    private String operationkeys;

    private String schema;

    private Integer sliceId;
}
