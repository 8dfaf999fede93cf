/*
 * Identifies a transaction by five ints that together form the composite key for id lookups.
 * Equality and hash code cover all five fields, so instances can key maps and sets.
 */
package io.arenadata.adcc.querydb.transaction;

import io.arenadata.adcc.common.util.TransactionUtil;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class TransactionIdsDaoDto {
    private final int tmId;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;

    /**
     * Renders the id as the label produced by TransactionUtil.getLabel.
     */
    @Override
    public String toString() {
        return TransactionUtil.getLabel(tmId, sessionId, backendId, lxId, cluster);
    }
}
