/*
 * Maps one query_error row: an error message tied to a query and to the segment and slice that
 * reported it.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "query_error")
public class QueryErrorEntity {
    @Id
    private Long id;
    /**
     * QueryDetailsEntity gathers a query's errors through its collection that names this field.
     */
    @Column(name = "queryid")
    private Long queryId;
    @Column(name = "seg_id")
    private Integer segId;
    @Column(name = "slice_id")
    private Integer sliceId;
    private String message;

    public Long getId() {
        return id;
    }

    public Long getQueryId() {
        return queryId;
    }

    public Integer getSegId() {
        return segId;
    }

    public Integer getSliceId() {
        return sliceId;
    }

    public String getMessage() {
        return message;
    }
}
