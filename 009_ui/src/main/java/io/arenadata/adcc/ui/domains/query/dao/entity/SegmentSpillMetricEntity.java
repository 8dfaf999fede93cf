/*
 * Spill totals for one query on one segment: bytes from the size column and the number of spill
 * files, keyed by query and segment through SegmentSpillMetricEntityId.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

@Entity
@IdClass(SegmentSpillMetricEntityId.class)
@Table(name = "segment_spill_metric")
public class SegmentSpillMetricEntity {
    @Id
    @Column(name = "queryid")
    private Long queryId;
    @Id
    @Column(name = "seg_id")
    private Integer segId;
    /**
     * The column size appears as spillSize in Java, and JPQL must use the Java name.
     */
    @Column(name = "size")
    private Long spillSize;
    @Column(name = "num_files")
    private Integer numFiles;

    public Long getQueryId() {
        return queryId;
    }

    public Integer getSegId() {
        return segId;
    }

    public Long getSpillSize() {
        return spillSize;
    }

    public Integer getNumFiles() {
        return numFiles;
    }
}
