/*
 * Carries the request parameters for listing one transaction's commands. The four required
 * identifiers lxid, backendId, clusterId and tmId must all be present. The optional ccnt, text,
 * statuses, sortColumn and sqlId fields narrow or order the listing. Fields inherited from
 * TableCriteriaDto come along too, and Lombok generates the accessors and both constructors.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.common.enums.columns.transaction.TransactionCommandsColumn;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.validator.TransactionCommandStatusesValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.TransactionCommandsSortColumnValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Set;

/**
 * Unlike the transaction criteria classes, this class sets callSuper = true, so equals and
 * hashCode also include the inherited TableCriteriaDto fields.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
@Valid
public class TransactionCommandsCriteriaDto extends TableCriteriaDto {

    @Parameter(description = "ccnt value")
    private Integer ccnt;

    @Parameter(description = "text value")
    private String text;

    /**
     * The allowableValues list only shapes the generated API description. Any rejection of a value
     * at request time comes from the TransactionCommandStatusesValidator constraint.
     */
    @Parameter(description = "Transaction-commands(query) statuses",
            schema = @Schema(allowableValues = {
                    "QUEUED",
                    "RUNNING",
                    "BLOCKED",
                    "DONE",
                    "CANCELLING",
                    "CANCELLED",
                    "IDLE_TRANSACTION",
                    "ERROR",
                    "UNKNOWN"})
    )
    @TransactionCommandStatusesValidator
    private Set<String> statuses;

    /**
     * The column is documented as a string whose values come from TransactionCommandsColumn, while
     * TransactionCommandsSortColumnValidator checks the raw string.
     */
    @Parameter(description = "Sorting column name",
            schema = @Schema(type = "string", implementation = TransactionCommandsColumn.class))
    @TransactionCommandsSortColumnValidator
    private String sortColumn;

    @NotNull
    @Parameter(required = true, description = "lxid value from query")
    private Integer lxid;

    @NotNull
    @Parameter(required = true, description = "backendId value from query")
    private Integer backendId;

    @NotNull
    @Parameter(required = true, description = "clusterId value from query")
    private Integer clusterId;

    @NotNull
    @Parameter(required = true, description = "tmId value from query")
    private Integer tmId;

    @Schema(description = "Non unique identifier that will be the same for common sql queries (inluding essential " +
            "to the query parts)")
    private Long sqlId;

}
