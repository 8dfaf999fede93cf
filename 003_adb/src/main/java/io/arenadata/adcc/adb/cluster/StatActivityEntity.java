/*
 * Immutable session id, pid and virtualxid triple, the element type that
 * getStatActivityWithoutIdle returns for active segment transactions.
 */
package io.arenadata.adcc.adb.cluster;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class StatActivityEntity {
    int sessionId;
    int pid;
    String virtualxid;
}
