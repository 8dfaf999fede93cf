/*
 * Immutable row of a query group list. Every field is final, so Lombok's Data gives only getters,
 * and the constructor takes the fields in declaration order.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.sql.Timestamp;

@Data
@AllArgsConstructor
public class QueryGroupDto {
    private final int groupId;
    private final String sqlId;
    private final ClusterName cluster;
    private final String database;
    private final Timestamp lastSubmitted;
    private final String queryText;
    private final String type;
}
