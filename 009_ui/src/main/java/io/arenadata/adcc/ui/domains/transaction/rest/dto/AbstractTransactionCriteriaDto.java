/*
 * Holds the filter fields shared by transaction list requests: a transaction ID, a session ID, a
 * user name, a cluster list, a start-time range and tags, on top of the fields it inherits from
 * TableCriteriaDto. Lombok generates the accessors and constructors. Subclasses supply the
 * statuses through the abstract getter, each with its own status validation.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * With callSuper = false, the generated equals and hashCode compare only the fields declared here,
 * so two criteria that differ only in inherited fields count as equal.
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Valid
public abstract class AbstractTransactionCriteriaDto extends TableCriteriaDto {

    @Schema(description = "Unique ID of the transaction", example = "1")
    private Long transactionId;
    @Schema(description = "ID of the queries session")
    private Integer sessionId;
    @Schema(description = "The name of the user who initiated the transaction execution", example = "admin")
    private String username;
    @Valid
    @Schema(type = "array", description = "The cluster list")
    private Collection<ClusterIdDto> clusters;
    @Schema(description = "Transaction start date time range")
    private DateTimeRangeDto startTimeRange;
    @Schema(description = "Query tags", type = "string collection")
    private Collection<String> tags;

    public abstract Collection<String> getStatuses();
}
