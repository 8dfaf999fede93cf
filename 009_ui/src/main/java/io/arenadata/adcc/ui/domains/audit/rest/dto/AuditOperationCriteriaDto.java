/*
 * Filter criteria for the operation audit table, adding audit-specific filters and a sort column
 * to the inherited table criteria. String filters that map to enums are checked by custom
 * validators, while objectName, username, hostName and session take free text. Lombok generates
 * the accessors; final fields get only getters and are set through the required-args constructor,
 * while operationTimeRange and sortColumn also get setters.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationApplicationTypeValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationObjectTypeValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationOperationResultValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationOperationTypeValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationSortColumnValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(callSuper = false)
@ToString
public class AuditOperationCriteriaDto extends TableCriteriaDto {

    @Schema(description = "Type of ADCC auditing application")
    @AuditOperationApplicationTypeValidator
    final String applicationType;

    @Schema(description = "Name of ADCC audited object")
    final String objectName;

    @Schema(description = "Name of ADCC audited object type")
    @AuditOperationObjectTypeValidator
    final String objectType;

    @Schema(description = "The operation type performed on the system")
    @AuditOperationOperationTypeValidator
    final String operationType;

    @Schema(
            description = "Enum with operation results",
            example = "SUCCESS"
    )
    @AuditOperationOperationResultValidator
    final String operationResult;

    @Schema(description = "Timestamp range of the operation time")
    DateTimeRangeDto operationTimeRange;

    @Schema(description = "User under which the operation was performed")
    final String username;

    @Schema(description = "Hostname under which the operation was performed")
    final String hostName;

    @Schema(description = "Filtering by session, full match, case sensitive")
    final String session;

    /**
     * The allowable values only feed the API documentation; acceptance at request time is decided
     * by the custom validator below.
     */
    @Parameter(
            description = "Sorting column",
            schema = @Schema(allowableValues = {"objectName", "objectType", "operationType", "operationResult",
                    "operationTime", "username", "hostName", "session"})
    )
    @AuditOperationSortColumnValidator
    String sortColumn;
}
