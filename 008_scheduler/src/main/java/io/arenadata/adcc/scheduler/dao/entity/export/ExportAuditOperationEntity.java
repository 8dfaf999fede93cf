/*
 * Immutable export row for an operation audit record: object acted on, operation type and result,
 * time, user, host, session and a diffs text.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportAuditOperationEntity {
    private final int id;
    private final String objectName;
    private final String objectType;
    private final String operationType;
    private final String operationResult;
    private final Timestamp operationTime;
    private final String username;
    private final String hostname;
    private final String diffs;
    private final String session;
}
