/*
 * Immutable carrier pairing a query id and label with its QueryKey, status and run time; all five
 * fields are set through the generated constructor.
 */
package io.arenadata.adcc.querydb.query;

import io.arenadata.adcc.common.enums.dao.QueryStatus;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class QueryWaitEventEntity {
    private final long queryId;
    private final String queryLabel;
    private final QueryKey key;
    private final QueryStatus status;
    private final Timestamp runAt;
}
