/*
 * Resource group last-point record that adds a segment id to the inherited timestamp and ids.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.function.BinaryOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExportResourceGroupPerSegmentDto extends ExportResourceGroupDto implements Serializable {
    private static final long serialVersionUID = -2095151422192046627L;

    private int lastSegmentId;

    /**
     * Fills the inherited private fields through super, then sets the segment id.
     */
    public ExportResourceGroupPerSegmentDto(Timestamp lastDatetime,
                                            int lastClusterId,
                                            int lastGroupId,
                                            int lastSegmentId
    ) {
        super(lastDatetime, lastClusterId, lastGroupId);
        this.lastSegmentId = lastSegmentId;
    }

    /**
     * Overloads the parent merge with a narrower parameter, which lets ExportResultDto pass it as
     * the operator for this type. The whole object with the later lastDatetime is kept, so a
     * segment id never mixes with the other input's timestamp, and a tie keeps this.
     */
    public ExportResourceGroupPerSegmentDto merge(ExportResourceGroupPerSegmentDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportResourceGroupPerSegmentDto::getLastDatetime)).apply(this, another);
    }
}
