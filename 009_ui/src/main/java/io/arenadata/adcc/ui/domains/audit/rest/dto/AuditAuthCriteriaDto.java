/*
 * Carries the query parameters that filter and sort the login audit table, on top of the paging
 * and sorting fields inherited from TableCriteriaDto. Lombok generates the accessors. Because
 * callSuper is false and @ToString is plain, equals, hashCode and toString use only the fields
 * declared here and ignore the inherited ones.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.ui.domains.audit.validator.AuditAuthSortColumnValidator;
import io.swagger.v3.oas.annotations.Parameter;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Filter and sort criteria of the login audit table.
 */
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(callSuper = false)
@ToString
public class AuditAuthCriteriaDto extends TableCriteriaDto {

    @Parameter(description = "Case insensitive and partial filter by username")
    String username;

    @Parameter(description = "Time range of the event")
    DateTimeRangeDto creationTimeRange;

    @Parameter(description = "Session id, full match")
    String session;

    @Parameter(description = "Case insensitive and partial filter by host")
    String host;

    @Parameter(description = "Event type")
    AuditAuthActionType type;

    @Parameter(description = "Where the login was checked")
    AuditAuthType authType;

    @Parameter(description = "Event result")
    AuditAuthResult result;

    /**
     * A value here is accepted only if AuditAuthSortColumnValidatorImpl passes it when the
     * criteria object is validated; an unvalidated instance can hold any string.
     */
    @Parameter(description = "Sorting column")
    @AuditAuthSortColumnValidator
    String sortColumn;
}
