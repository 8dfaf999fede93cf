/*
 * Read-only UI view of one scheduled job: its name, its description, its previous and next fire
 * times, and its previous status.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto.monitoring;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.sql.Timestamp;

@Getter
@AllArgsConstructor
public class JobMonitoringUIDto {
    private final String name;
    private final String description;
    private final Timestamp prevFireTime;
    private final Timestamp nextFireTime;
    private final String prevStatus;
}
