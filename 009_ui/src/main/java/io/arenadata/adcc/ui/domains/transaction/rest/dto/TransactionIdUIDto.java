/*
 * Wraps a single transaction identifier as a read-only long.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionIdUIDto {
    private final long id;
}
