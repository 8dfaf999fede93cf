/*
 * Immutable pairing of the UI's segment-metric criteria with the transaction id they apply to;
 * @Value makes the fields private final with getters and a constructor, while @NonFinal keeps the
 * class open for subclassing.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@EqualsAndHashCode
@ToString
public class SegmentSystemMetricsCriteriaDto {
    SegmentSystemMetricsCriteriaUiDto dto;
    long transactionId;
}
