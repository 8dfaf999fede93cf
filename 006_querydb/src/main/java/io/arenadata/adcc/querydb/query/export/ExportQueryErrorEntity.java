/*
 * Immutable export row holding one error message of a query, with its own id, segId and sliceId.
 */
package io.arenadata.adcc.querydb.query.export;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ExportQueryErrorEntity {
    private final long id;
    private final long queryId;
    private final int segId;
    private final int sliceId;
    private final String message;
}
