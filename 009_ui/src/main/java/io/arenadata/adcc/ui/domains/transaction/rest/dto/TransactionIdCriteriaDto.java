/*
 * Carries the four integer parts that together identify one transaction. Bean Validation rejects
 * the object when any part is null. Lombok supplies accessors, equals/hashCode, an empty
 * constructor and a full constructor.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Valid
public class TransactionIdCriteriaDto {
    @NotNull
    @Schema(type = "integer", description = "backendId value from transaction", required = true)
    private Integer backendId;

    @NotNull
    @Schema(type = "integer", description = "lxId value from transaction", required = true)
    private Integer lxId;

    @NotNull
    @Schema(type = "integer", description = "tmId value from transaction", required = true)
    private Integer tmId;

    @NotNull
    @Schema(type = "integer", description = "clusterId value from transaction", required = true)
    private Integer clusterId;
}
