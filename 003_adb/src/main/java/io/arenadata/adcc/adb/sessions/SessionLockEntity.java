/*
 * @NonFinal leaves the class open to subclassing, while @Value still keeps its fields private,
 * final and read through getters.
 */
package io.arenadata.adcc.adb.sessions;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SessionLockEntity {
    String lockType;

    Boolean granted;

    Long transactionId;

    Long relation;

    Integer gpSegmentId;
}
