/*
 * Immutable holder of four int options; the class itself stays open to subclassing.
 */
package io.arenadata.adcc.adb.cluster;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class GpRegisterForSlotParam {
    int tmId;
    int ssid;
    int ccnt;
    int ttl;
}
