/*
 * Holds one transaction for the UI. The all-args constructor takes fields in declaration order, so
 * reordering fields changes every constructor call. Identity fields are final; only status,
 * endTime and runTime have setters, and runTime, being primitive, can never be null.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A transaction as the details view shows it. Status, end time and run time change while the
 * transaction is cached and updates arrive.
 */
@Getter
@AllArgsConstructor
public class TransactionDetailsUIDto {
    private final Long transactionId;
    private final Integer backendId;
    private final Integer lxid;
    private final Integer pid;
    private final Timestamp startTime;
    private final String username;
    private final String database;
    private final String resourceGroup;
    private final Integer tmId;
    private final Integer sessionId;
    private final ClusterName cluster;
    private final String label;
    @Setter
    private String status;
    @Setter
    private Timestamp endTime;
    @Setter
    private long runTime;
}
