/*
 * Maps a transaction entity to the details DTO shown in the UI. Most fields are copied directly,
 * and three are derived. The cluster name comes from ClusterService, looked up by the entity's
 * cluster id. The label comes from TransactionUtil, built from the same identifiers, and the
 * duration comes from Utils, using the start and end times.
 */
package io.arenadata.adcc.ui.domains.transaction.transformer;

import io.arenadata.adcc.common.util.TransactionUtil;
import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.AbstractTransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class TransactionDetailsTransformer implements Transformer<AbstractTransactionEntity, TransactionDetailsUIDto> {

    private final ClusterService clusterService;

    @Override
    public TransactionDetailsUIDto transform(AbstractTransactionEntity entity) {
        // Arguments are positional, so their order must match the TransactionDetailsUIDto
        // constructor. The label takes tmId, sessionId, backendId, lxid and cluster in that order,
        // which differs from the DTO's own field order.
        return new TransactionDetailsUIDto(entity.getTransactionId(),
                entity.getBackendId(),
                entity.getLxid(),
                entity.getPid(),
                entity.getStartTime(),
                entity.getUsername(),
                entity.getDatabase(),
                entity.getResourceGroup(),
                entity.getTmId(),
                entity.getSessionId(),
                clusterService.getClusterNameById(entity.getCluster()),
                TransactionUtil.getLabel(entity.getTmId(), entity.getSessionId(), entity.getBackendId(), entity.getLxid(), entity.getCluster()),
                entity.getStatus(),
                entity.getEndTime(),
                Utils.getDurationSeconds(entity.getStartTime(), entity.getEndTime())
        );
    }
}
