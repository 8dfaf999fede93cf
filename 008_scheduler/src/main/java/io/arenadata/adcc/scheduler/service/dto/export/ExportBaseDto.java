/*
 * Serializable export position made of the last exported timestamp and id, compared by timestamp
 * alone.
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
public class ExportBaseDto implements Serializable {
    private static final long serialVersionUID = -3149801499718988834L;

    private Timestamp lastTime;
    private int lastId;

    /**
     * Returns one of the two existing objects and builds no new one. maxBy keeps this when both
     * lastTime values are equal, and lastId is never compared. A null lastTime on either side
     * makes the comparator throw NullPointerException.
     */
    public ExportBaseDto merge(ExportBaseDto dto) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportBaseDto::getLastTime))
                .apply(this, dto);
    }
}
