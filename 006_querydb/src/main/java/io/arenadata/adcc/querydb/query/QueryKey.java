/*
 * Value key of three ints; record equality and hashing compare all three components.
 */
package io.arenadata.adcc.querydb.query;

public record QueryKey(
    int cluster,
    int sessionId,
    int ccnt
) {}
