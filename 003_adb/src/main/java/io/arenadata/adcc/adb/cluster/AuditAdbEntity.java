/*
 * Immutable record of one audit log entry, with time, user, database, host, session, transaction,
 * segment and message fields set only through the all-args constructor.
 */
package io.arenadata.adcc.adb.cluster;

import java.sql.Timestamp;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class AuditAdbEntity {
    Timestamp logTime;
    String logUser;
    String logDatabase;
    String logPid;
    String logHost;
    int logPort;
    Timestamp logSessionTime;
    int logTransaction;
    String logSession;
    String logCmdCount;
    String logSegment;
    String logMessage;
}
