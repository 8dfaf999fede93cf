/*
 * Contract for building an optional export task from task settings, target settings and a map of
 * integer keys to database names. The contract also carries the storage versions it supports
 * through StorageVersionDependent.
 */
package io.arenadata.adcc.scheduler.export.tasks;

import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.common.StorageVersionDependent;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public interface ExportTaskFactory extends StorageVersionDependent { //NOSONAR Don't touch
    Optional<ExportTask> create(ExportTaskParameters taskParameters,
                                ExportTargetParameters targetParameters,
                                Map<Integer, Collection<String>> databasesToExport);
}
