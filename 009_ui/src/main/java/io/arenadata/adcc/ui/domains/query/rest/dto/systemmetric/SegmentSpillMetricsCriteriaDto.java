/*
 * Spill-metrics criteria holding a query id, an optional segment and a sort column. The query id
 * is a primitive, so it is 0 if never set. @Builder covers only these three fields, not inherited
 * ones.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SegmentSpillMetricsCriteriaDto extends TableCriteriaDto {
    private long queryId;
    private Integer segId;
    private String sortColumn;
}
