/*
 * Time window for history statistics. It is given as a start and an end in seconds plus a step in
 * seconds. Lombok's @Data adds equals, hashCode and toString over all three fields.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(description = "Statistic Range")
public class StatisticRange {
    @Schema(description = "Start time (in seconds) for history")
    private final long startTime;
    @Schema(description = "End time (in seconds) for history")
    private final long endTime;
    @Schema(description = "Step size (in seconds) for displaying information")
    private final int stepSize;

    /**
     * The constructor accepts any values: it checks neither that startTime is at most endTime nor
     * that stepSize is positive.
     */
    public StatisticRange(long startTime, long endTime, int stepSize) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepSize = stepSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStepSize() {
        return stepSize;
    }
}
