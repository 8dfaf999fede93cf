/*
 * Query filters of the session monitor, bound from request parameters on top of the inherited
 * TableCriteriaDto fields. With callSuper the inherited fields also take part in equals and
 * hashCode. Two fields are checked by custom constraints; the rest are only typed.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.session;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterSessionMonitorSortColumnValidator;
import io.arenadata.adcc.ui.domains.cluster.validator.SessionStateValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Filters of the session monitor. The allowable values of sortColumn are also the values its
 * validator accepts.
 */
@Data
@Valid
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterSessionMonitorCriteriaDto extends TableCriteriaDto {
    /**
     * defaultValue here only documents the API; the field has no initializer, so it is null when
     * the parameter is absent.
     */
    @Schema(description = "Sorting column",
            allowableValues = {"sessionId", "username", "database", "state", "sessionStart", "idleTime",
                    "queryText", "applicationName", "resourceGroup"},
            example = "sessionStart", defaultValue = "sessionStart")
    @ClusterSessionMonitorSortColumnValidator
    private String sortColumn;

    /**
     * Boxed, like waitingForSessionId, so an absent parameter stays null instead of becoming 0.
     */
    @Parameter(description = "Session id")
    private Integer sessionId;

    /**
     * The allowable values are documentation only; SessionStateValidator is what rejects other
     * text.
     */
    @Parameter(description = "Session state", schema = @Schema(allowableValues = {"ACTIVE", "IDLE_IN_TRANSACTION", "IDLE"}))
    @SessionStateValidator
    private String state;

    @Parameter(description = "Username filter")
    private String username;

    @Parameter(description = "Query text filter")
    private String queryText;

    @Parameter(description = "Application name filter")
    private String applicationName;

    /**
     * A multi-valued parameter bound into a collection.
     */
    @Parameter(description = "Tags")
    private Collection<String> tags;

    @Parameter(description = "Session start range")
    private DateTimeRangeDto sessionStartRange;

    @Parameter(description = "Waiting reason (version 6 clusters)", schema = @Schema(allowableValues = {"lock", "resgroup", "replication"}))
    private String waitingReason;

    @Parameter(description = "Id of the blocking session (version 6 clusters)")
    private Integer waitingForSessionId;
}
