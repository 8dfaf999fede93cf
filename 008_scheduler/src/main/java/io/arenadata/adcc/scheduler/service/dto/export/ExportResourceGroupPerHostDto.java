/*
 * Resource group last-point record that adds a hostname to the inherited timestamp and ids.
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
public class ExportResourceGroupPerHostDto extends ExportResourceGroupDto implements Serializable {
    private static final long serialVersionUID = -2095151422192046627L;

    private String lastHostname;

    /**
     * Sets the inherited fields through the superclass constructor, since they are private there,
     * then stores the hostname.
     */
    public ExportResourceGroupPerHostDto(Timestamp lastDatetime,
                                         int lastClusterId,
                                         int lastGroupId,
                                         String lastHostname
    ) {
        super(lastDatetime, lastClusterId, lastGroupId);
        this.lastHostname = lastHostname;
    }

    /**
     * Overloads rather than overrides the parent merge, because the parameter type differs, so the
     * per-host type is returned. The whole object with the later lastDatetime wins, hostname
     * included, and a tie keeps this.
     */
    public ExportResourceGroupPerHostDto merge(ExportResourceGroupPerHostDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportResourceGroupPerHostDto::getLastDatetime)).apply(this, another);
    }
}
