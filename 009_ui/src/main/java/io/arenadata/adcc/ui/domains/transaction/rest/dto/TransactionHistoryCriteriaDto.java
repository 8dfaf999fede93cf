/*
 * Defines the criteria for listing historical transactions. It adds a validated sort column and a
 * validated status collection to the shared transaction filter fields. The Lombok getter for
 * statuses implements the parent's abstract getStatuses.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.transaction.validator.HistoryTransactionSortColumnValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.HistoryTransactionStatusesValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * Because callSuper = false, equals and hashCode compare only sortColumn and statuses and ignore
 * every parent field, including the shared filters.
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Data
@Valid
public class TransactionHistoryCriteriaDto extends AbstractTransactionCriteriaDto {

    @Schema(description = "Sorting column name",
            type = "string")
    @HistoryTransactionSortColumnValidator
    private String sortColumn;
    /**
     * This field's generated getter returns Collection<String>, which matches the abstract
     * signature in AbstractTransactionCriteriaDto exactly.
     */
    @Schema(type = "array")
    @HistoryTransactionStatusesValidator
    private Collection<String> statuses;
}
