/*
 * Immutable composite transaction key built from tm, session, backend, lx and cluster ids. Lombok
 * equality covers all five ids, and toString returns the label built by TransactionUtil.getLabel.
 */
package io.arenadata.adcc.scheduler.dao.dto;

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

    @Override
    public String toString() {
        return TransactionUtil.getLabel(tmId, sessionId, backendId, lxId, cluster);
    }
}
