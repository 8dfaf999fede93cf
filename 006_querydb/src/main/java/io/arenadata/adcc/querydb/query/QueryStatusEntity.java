/*
 * Immutable carrier of a query's id, label, status, finish time and pid, filled once through the
 * generated five-argument constructor in field order.
 */
package io.arenadata.adcc.querydb.query;

import io.arenadata.adcc.common.enums.dao.QueryStatus;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class QueryStatusEntity {
    private final long id;
    private final String label;
    private final QueryStatus status;
    private final Timestamp finishAt;
    private final int pid;
}
