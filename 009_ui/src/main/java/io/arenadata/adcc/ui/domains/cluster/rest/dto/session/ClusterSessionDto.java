/*
 * Describes one ADB/ADCC session for the UI: who started it, on which database, its state, timing,
 * query, application, tags, resource group, and whether and why it is waiting. Lombok supplies
 * accessors, both constructors and @With methods, each of which returns a copy with one field
 * changed.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.session;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

import org.springframework.validation.annotation.Validated;

@Schema(description = "Information about ADB/ADCC session")
@Validated
@NoArgsConstructor
@AllArgsConstructor
@Data
@With
public class ClusterSessionDto {
    @Schema(description = "Session id.")
    private Integer sessionId;
    @Schema(description = "The name of the user under which the session was started.")
    private String username;
    @Schema(description = "Database name.")
    private String database;
    @Schema(description = "Session state.")
    private ClusterSessionState state;
    /**
     * This field is held as a Long, but the API schema documents it as a timestamp string, so the
     * schema type differs from the Java type.
     */
    @Schema(description = "Start time of the first session process (PID).", type = "string", format = "timestamp")
    private Long sessionStart;
    @Schema(description = "Session idle time.")
    private Integer idleTime;
    @Schema(description = "Query text")
    private String queryText;
    @Schema(description = "Application name")
    private String applicationName;
    @Schema(description = "Tags")
    private Map<String, String> tags;
    @Schema(description = "Resource group of this session")
    private String resourceGroup;
    /**
     * The field is a plain String, so the three allowable values are declared only in the schema
     * and not enforced by this class.
     */
    @Schema(description = "Detect existence and type of session block",
            allowableValues = {"lock", "resgroup", "replication"})
    private String waitingReason;
    @Schema(description = "ID of the session, that is blocking this (has some value if waitingReason = 'lock'")
    private Integer waitingForSessionId;
}
