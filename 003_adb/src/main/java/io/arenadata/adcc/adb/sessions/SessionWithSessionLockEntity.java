/*
 * Pairs one session with one lock record and a boolean flag; for that flag Lombok names the getter
 * isFromMaster(), not isIsFromMaster().
 */
package io.arenadata.adcc.adb.sessions;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SessionWithSessionLockEntity {
    SessionEntity sessionEntity;
    SessionLockEntity sessionLockEntity;
    boolean isFromMaster;
}
