/*
 * Entry points that record queries per cluster: creation, status and planner changes,
 * resource-group assignment, termination driven by a transaction status, and request-based status
 * updates.
 */
package io.arenadata.adcc.service;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

/**
 * @goal common query service
 */
public interface QueryService {

    void create(int clusterId, final Query model);

    void update(int clusterId, final Query.QueryStatus status);

    void updatePlanner(int clusterId, final Plan status);

    void updateResourceGroup(int clusterId, TransactionResourceGroup resourceGroup);

    void terminate(int clusterId, final TransactionStatus status);

    /**
     * Overloads update and takes no clusterId parameter.
     */
    void update(final AdccUpdateServiceModel.UpdateQueryStatusRequest request);
}
