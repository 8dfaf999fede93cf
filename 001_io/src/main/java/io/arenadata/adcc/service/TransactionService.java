/*
 * Creates or updates a cluster's transaction status, and separately applies status changes that
 * arrive as update requests.
 */
package io.arenadata.adcc.service;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;
import ADBCC.agent.TransactionStatus;

public interface TransactionService {

    void createOrUpdate(int clusterId, final TransactionStatus status);

    void updateStatus(final AdccUpdateServiceModel.UpdateTransactionStatusRequest request);

}
