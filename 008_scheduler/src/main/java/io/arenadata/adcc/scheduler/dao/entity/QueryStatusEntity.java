/*
 * Immutable row pairing a query id and label with its QueryStatus, finish timestamp and pid, as
 * returned by QueryDao.getStatusFinishAtCollection.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class QueryStatusEntity {
    private final long id;
    private final String label;
    /**
     * Uses the typed QueryStatus enum, whereas ExportQueryEntity carries status as plain text.
     */
    private final QueryStatus status;
    private final Timestamp finishAt;
    private final int pid;

    public QueryStatusEntity(long id,
                             String label,
                             QueryStatus status,
                             Timestamp finishAt,
                             int pid) {
        this.id = id;
        this.label = label;
        this.status = status;
        this.finishAt = finishAt;
        this.pid = pid;
    }
}
