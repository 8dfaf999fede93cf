/*
 * Jackson-mapped cleanup settings (expiry duration, batch size, cron expression); unknown JSON
 * properties are ignored when reading.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataCleanupJobData {

    private Long expireDuration;
    private Integer batchSize;
    private String cronExpression;
}
