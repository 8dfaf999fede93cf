/*
 * Counts cluster sessions by state: active, idle, and idle in transaction. The counters are
 * primitives that start at zero, so they are never null, and an instance built with no arguments
 * reports no sessions until its setters are called.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto.session;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.validation.annotation.Validated;

@Schema(description = "Session state counter info.")
@NoArgsConstructor
@AllArgsConstructor
@Data
@Validated
public class ClusterSessionCountersDto {

    @Schema(description = "Number of sessions in state = active.")
    private int active = 0;
    @Schema(description = "Number of sessions in state = idle.")
    private int idle = 0;
    @Schema(description = "Number of sessions in state = idle in transaction.")
    private int idleInTransaction = 0;
}
