/*
 * Record key of cluster and session; its equality and hashing use both fields.
 */
package io.arenadata.adcc.querydb.transaction;

public record TransactionKey(int cluster, int sessionId) {
}
