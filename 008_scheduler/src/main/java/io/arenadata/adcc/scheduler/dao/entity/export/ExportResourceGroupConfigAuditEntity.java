/*
 * Immutable export row for one resource group limit change in a cluster: limit type, old and new
 * values as text, time and user.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportResourceGroupConfigAuditEntity {

    private final int clusterId;
    private final int groupId;
    private final Timestamp datetime;
    private final String groupName;
    private final String limitType;
    private final String valueFrom;
    private final String valueTo;
    private final String username;
}
