/*
 * Extends the shared transaction criteria with a sort column and a collection of status filters.
 * Each of the two is checked by its own custom constraint annotation, whose rules live in the
 * validator package. Lombok's equals and hashCode also include the parent's fields.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.transaction.validator.MonitorTransactionStatusesValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.TransactionMonitorSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Valid
public class TransactionMonitorCriteriaDto extends AbstractTransactionCriteriaDto {
    @TransactionMonitorSortColumnValidator
    @Schema(type = "string", description = "Sorting column name")
    private String sortColumn;

    @Schema(type = "array")
    @MonitorTransactionStatusesValidator
    private Collection<String> statuses;
}
