/*
 * Serializable export checkpoint holding the finish time and id of the last exported query; merge
 * combines two checkpoints by keeping the later one.
 */
package io.arenadata.adcc.querydb.query.export;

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
public class ExportQueryDto implements Serializable {
    private static final long serialVersionUID = 5597631503093882338L;

    private Timestamp lastFinishAt;
    private long lastQueryId;

    public ExportQueryDto merge(ExportQueryDto another) {
        // maxBy keeps this on equal lastFinishAt; a null lastFinishAt on either side, or a null
        // argument, throws NullPointerException.
        return BinaryOperator.maxBy(Comparator.comparing(ExportQueryDto::getLastFinishAt)).apply(this, another);
    }
}
