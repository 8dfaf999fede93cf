/*
 * Composite key of SegmentSpillMetricEntity; names and types match its two @Id fields.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import lombok.Data;

import java.io.Serializable;

@Data
class SegmentSpillMetricEntityId implements Serializable {
    private static final long serialVersionUID = 421555845460880853L;

    private Long queryId;
    private Integer segId;
}
