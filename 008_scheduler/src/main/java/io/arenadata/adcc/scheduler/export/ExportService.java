/*
 * Declares the operation that copies data into a target database, using a resolver of previous
 * export state plus task and target parameters.
 */
package io.arenadata.adcc.scheduler.export;

import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.job.jobdata.ExportDtoResolver;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultWrapper;

import java.util.Collection;

public interface ExportService {

    /**
     * Returns a collection of wrappers rather than a single result, so one call can produce
     * several results.
     */
    Collection<ExportResultWrapper> export(ExportDtoResolver exportDtoResolver,
                                           ExportTaskParameters taskParameters,
                                           ExportTargetParameters targetParameters);

}
