/*
 * Serializable export bookmark holding the end time and id of the last exported transaction. Merge
 * combines two bookmarks by keeping the one with the later end time.
 */
package io.arenadata.adcc.querydb.transaction.export;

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
public class ExportTransactionDto implements Serializable {
    private static final long serialVersionUID = 7177675899259360096L;

    private Timestamp lastEndTime;
    private long lastTxnId;

    /**
     * On a tie this instance is kept, because maxBy returns its first argument when the comparison
     * is not negative.
     */
    public ExportTransactionDto merge(ExportTransactionDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportTransactionDto::getLastEndTime))
                .apply(this, another);
    }
}
