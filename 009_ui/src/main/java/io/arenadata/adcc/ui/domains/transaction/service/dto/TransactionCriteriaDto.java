/*
 * Holds transaction filter values on top of table criteria; SuperBuilder lets one builder set
 * inherited and own fields, while EqualsAndHashCode compares only fields declared here.
 */
package io.arenadata.adcc.ui.domains.transaction.service.dto;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
@EqualsAndHashCode
public class TransactionCriteriaDto extends TableCriteriaDto {

    private Long transactionId;
    private Integer backendId;
    private Integer lxid;
    private Collection<String> statuses;
    private Integer pid;
    /**
     * Both start-time bounds are boxed, so either can be left null.
     */
    private Long startTimeFrom;
    private Long startTimeTo;

    private String username;
    private String resourceGroup;
    private Integer tmId;
    private Integer sessionId;

    private String sortColumn;
    private Collection<ClusterIdDto> clusters;
    private Collection<String> tags;

}
