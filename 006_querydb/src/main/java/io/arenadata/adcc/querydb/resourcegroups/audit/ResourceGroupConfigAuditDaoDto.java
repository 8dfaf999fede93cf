/*
 * Immutable value holder for one audit record; Lombok generates getters, field-by-field equality
 * and a constructor whose eight arguments follow the field declaration order below.
 */
package io.arenadata.adcc.querydb.resourcegroups.audit;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ResourceGroupConfigAuditDaoDto {
    private final int clusterId;
    private final int groupId;
    private final Timestamp dateTime;
    private final String groupName;
    private final String limitType;
    private final String valueFrom;
    private final String valueTo;
    private final String username;
}
