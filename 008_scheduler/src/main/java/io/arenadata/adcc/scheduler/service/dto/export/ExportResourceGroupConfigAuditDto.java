/*
 * Serializable record of a last resource group config audit point: a timestamp with cluster and
 * group ids.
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
public class ExportResourceGroupConfigAuditDto implements Serializable {
    private static final long serialVersionUID = -2009522616953384394L;

    private Timestamp lastDatetime;
    private int lastClusterId;
    private int lastGroupId;

    /**
     * Returns one of the two instances unchanged, the one with the later lastDatetime; a tie
     * returns this, and a null timestamp makes Comparator.comparing throw.
     */
    public ExportResourceGroupConfigAuditDto merge(ExportResourceGroupConfigAuditDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportResourceGroupConfigAuditDto::getLastDatetime)).apply(this, another);
    }
}
