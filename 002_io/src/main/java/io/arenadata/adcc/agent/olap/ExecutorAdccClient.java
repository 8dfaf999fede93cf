/*
 * Filters a segment node's outgoing traffic by overriding three calls with bodies that only log at
 * trace level, so those messages never reach the delegate.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of an executor (segment) node. Queries, query statuses and transactions are the master
 * node's to send, so they are not sent from here.
 */
public class ExecutorAdccClient extends AdccClientAdapter {
    private static final Logger logger = LoggerFactory.getLogger(ExecutorAdccClient.class);

    public ExecutorAdccClient(final AdccClient delegate) {
        super(delegate);
    }

    @Override
    public void createQuery(final Query query) {
        // The message is discarded; only its query id is logged at trace level.
        logger.trace("Query is not sent from an executor node: {}", query.getQueryId());
    }

    @Override
    public void updateQuery(final Query.QueryStatus queryStatus) {
        logger.trace("Query status is not sent from an executor node: {}", queryStatus.getQueryId());
    }

    @Override
    public void createOrUpdateTxn(final TransactionStatus message) {
        // Transaction messages are identified by tmid in the log.
        logger.trace("Transaction status is not sent from an executor node: {}", message.getTmid());
    }
}
