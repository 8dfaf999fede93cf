/*
 * Binds client-sent segment metrics criteria to the query id they apply to. The fields are final,
 * so @Data yields getters, equals, hashCode and toString but no setters.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import lombok.Data;

@Data
public class SegmentSystemMetricsCriteriaDto {
    private final SegmentSystemMetricsCriteriaUiDto dto;
    private final long queryId;

    public SegmentSystemMetricsCriteriaDto(final SegmentSystemMetricsCriteriaUiDto dto, final long queryId) {
        this.dto = dto;
        this.queryId = queryId;
    }
}
