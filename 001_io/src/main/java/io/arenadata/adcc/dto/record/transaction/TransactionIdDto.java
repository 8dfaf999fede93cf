/*
 * Five int parts that identify a transaction; @Data gives equality over all five, and toString
 * renders them through TransactionUtil.getLabel.
 */
package io.arenadata.adcc.dto.record.transaction;

import io.arenadata.adcc.common.util.TransactionUtil;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TransactionIdDto {
    private final int tmid;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;

    @Override
    public String toString() {
        return TransactionUtil.getLabel(tmid, sessionId, backendId, lxId, cluster);
    }
}
