/*
 * Serializable last-point record for resource group data, a timestamp with cluster and group ids,
 * extended by the per-host and per-segment types.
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
public class ExportResourceGroupDto implements Serializable {
    private static final long serialVersionUID = -805673815518172427L;

    private Timestamp lastDatetime;
    private int lastClusterId;
    private int lastGroupId;

    /**
     * Picks the object with the later lastDatetime and keeps this on a tie; a null lastDatetime
     * throws NullPointerException.
     */
    public ExportResourceGroupDto merge(ExportResourceGroupDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportResourceGroupDto::getLastDatetime)).apply(this, another);
    }
}
