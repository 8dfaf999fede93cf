/*
 * Read-only job history row returned to the UI; all seven values are supplied at once through the
 * constructor, in field order.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto.history;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.sql.Timestamp;

@Getter
@AllArgsConstructor
public class JobHistoryUIDto {
    private final String jobName;
    private final String jobGroup;
    private final String hostId;
    private final String status;
    private final Timestamp startDate;
    private final Timestamp endDate;
    private final String errorMessage;
}
