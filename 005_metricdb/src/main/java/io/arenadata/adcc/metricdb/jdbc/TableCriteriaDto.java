/*
 * Abstract paging and sorting criteria for table queries: limit, offset and direction are bound
 * from requests and validated, and each subclass names its own sort column.
 */
package io.arenadata.adcc.metricdb.jdbc;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Pattern;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder(toBuilder = true)
@NoArgsConstructor
public abstract class TableCriteriaDto {
    @Parameter(example = "12", description = "Result size limit")
    @Max(100)
    @Schema(example = "12", defaultValue = "12", description = "Result size limit")
    private Integer limit;
    @Parameter(example = "0", description = "Slice of the first item in the collection to return")
    @Schema(example = "0", defaultValue = "0", description = "Slice of the first item in the collection to return")
    private Integer offset;
    /**
     * The case-insensitive flag also admits mixed case such as "Asc", and null passes.
     */
    @Pattern(regexp = "^(asc|desc|ASC|DESC)", flags = Pattern.Flag.CASE_INSENSITIVE)
    @Schema(example = "ASC", defaultValue = "ASC", allowableValues = {"ASC", "DESC"}, description = "Sorting direction")
    private String sortDirection;

    public abstract String getSortColumn();
}
