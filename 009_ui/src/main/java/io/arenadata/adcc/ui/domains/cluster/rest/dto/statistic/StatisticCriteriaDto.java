/*
 * Turns the two flat request parameters timeRange.from and timeRange.to, given in epoch seconds,
 * into a DateTimeRangeDto and exposes its ends as primitive longs. The only constructor rejects a
 * missing end or a reversed range with IllegalArgumentException, so it never stores a range with
 * from after to. The Swagger annotations describe the two query parameters. @NonFinal keeps the
 * Lombok @Value class open to subclassing, while its field stays private and final.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

@Value
@NonFinal
@Valid
public class StatisticCriteriaDto {

    @Schema(description = "Period to display information")
    @NotNull
    DateTimeRangeDto timeRange;

    /**
     * Maps the dotted parameter names onto the two constructor arguments by position, so the order
     * in this array must match the order of the parameters.
     */
    @ConstructorProperties({"timeRange.from", "timeRange.to"})
    public StatisticCriteriaDto(
            @Parameter(
                    name = "timeRange.from",
                    required = true,
                    schema = @Schema(
                            description = "Range from, inclusive. Epoch seconds.",
                            type = "timestamp",
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            example = "1722241163"
                    )
            )
            Long timeRangeFrom,
            @Parameter(
                    name = "timeRange.to",
                    required = true,
                    schema = @Schema(
                            description = "Range to, inclusive. Epoch seconds.",
                            type = "timestamp",
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            example = "1722241463"
                    )
            )
            Long timeRangeTo) {
        if (timeRangeFrom == null) {
            throw new IllegalArgumentException("timeRange.from is required parameter");
        }
        if (timeRangeTo == null) {
            throw new IllegalArgumentException("timeRange.to is required parameter");
        }
        // Equal ends pass because both ends are inclusive: from = to = 1722241163 gives a
        // one-second range, while from 1722241463 with to 1722241163 is rejected.
        if (timeRangeFrom > timeRangeTo) {
            throw new IllegalArgumentException("Start time must be is less than end time");
        }
        this.timeRange = new DateTimeRangeDto(timeRangeFrom, timeRangeTo);
    }

    public long getStartTime() {
        return timeRange.getFrom();
    }

    public long getEndTime() {
        return timeRange.getTo();
    }
}
