/*
 * Maps spill samples: one row per query, timestamp, segment and slice, each with a spill amount.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.sql.Timestamp;

@Entity
@Table(name = "spill")
public class SpillEntity implements Serializable {
    @Id
    @Column(name = "queryid")
    private String queryId;
    @Id
    private Timestamp stamp;
    @Id
    @Column(name = "segid")
    private Integer segId;
    @Id
    private Integer slice;
    private Long spill;

    public String getQueryId() {
        return queryId;
    }

    public Timestamp getStamp() {
        return stamp;
    }

    public Integer getSegId() {
        return segId;
    }

    public Integer getSlice() {
        return slice;
    }

    public Long getSpill() {
        return spill;
    }
}
