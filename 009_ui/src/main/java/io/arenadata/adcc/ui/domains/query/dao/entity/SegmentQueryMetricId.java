/*
 * Composite key of SegmentQueryMetricEntity; @Data supplies the equals and hashCode used to
 * compare keys.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
class SegmentQueryMetricId implements Serializable {
    private static final long serialVersionUID = 4888686048270316513L;

    private Long queryId;
    private Integer segId;
}
