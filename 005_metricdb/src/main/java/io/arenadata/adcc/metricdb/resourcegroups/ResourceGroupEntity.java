/*
 * Gives a common read view over resource group rows: cluster, group and time, plus two conversions
 * of that time that tolerate null.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

public interface ResourceGroupEntity {

    int getClusterId();

    int getGroupId();

    LocalDateTime getDatetime();

    default long toDatetimeInEpochSeconds() {
        if (getDatetime() == null) {
            return 0;
        }
        // The local datetime is read in the JVM default zone, so the same row gives different
        // epoch seconds on hosts in different zones; a null datetime gives 0.
        return getDatetime().atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    default Timestamp toDatetimeTimestamp() {
        if (getDatetime() == null) {
            return null;
        }
        // A null datetime stays null instead of making Timestamp.valueOf throw.
        return Timestamp.valueOf(getDatetime());
    }

}
