/*
 * Immutable holder of one query's identifiers, label and submitted value; fields are set once
 * through the generated constructor in declaration order.
 */
package io.arenadata.adcc.querydb.query;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class QueryEntity {
    private final long queryId;
    private final long submitted;
    private final String queryLabel;
    private final int pid;
    private final int cluster;
    private final int backendId;
    private final int lxId;
    private final int tmId;
    private final int sessionId;
}
