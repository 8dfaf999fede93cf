/*
 * Lombok @Value makes every field private and final and generates getters, an all-argument
 * constructor in field order, equals, hashCode and toString.
 */
package io.arenadata.adcc.adb.sessions;

import java.sql.Timestamp;

import lombok.Value;

@Value
public class SessionEntity {
    Long datid;
    String datname;
    /**
     * pid and sessId are primitives and cannot be null, unlike the boxed fields around them.
     */
    int pid;
    int sessId;
    Long usesysid;
    String usename;
    String applicationName;
    String clientAddr;
    String clientHostname;
    Integer clientPort;
    Timestamp backendStart;
    Timestamp xactStart;
    Timestamp queryStart;
    Timestamp stateChange;
    Boolean waiting;
    String state;
    String query;
    String waitingReason;
    Long rsgid;
    String rsgname;
    Double rsgqueueduration;
    String tags;
}
