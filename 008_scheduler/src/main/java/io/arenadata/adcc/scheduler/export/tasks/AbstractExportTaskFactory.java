/*
 * Base class for export task factories. create asks isAvailable first and only then calls the
 * subclass's createTask, so a subclass can veto a task without building it. Subclasses also get
 * the supported storage versions through the generated getter, and a JdbcTemplate for the target
 * connection from getTargetTemplate.
 */
package io.arenadata.adcc.scheduler.export.tasks;

import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

@RequiredArgsConstructor
public abstract class AbstractExportTaskFactory implements ExportTaskFactory {
    @Getter
    private final Set<StorageVersion> supportedVersions;
    private final ExportJdbcTemplateProvider targetTemplateProvider;

    @Override
    public Optional<ExportTask> create(ExportTaskParameters taskParameters,
                                       ExportTargetParameters targetParameters,
                                       Map<Integer, Collection<String>> databasesToExport) {
        // A null from createTask becomes an empty Optional, the same result as an unavailable
        // task, so callers cannot tell the two cases apart.
        return isAvailable(taskParameters) ?
                Optional.ofNullable(createTask(taskParameters, targetParameters, databasesToExport)) :
                Optional.empty();
    }

    protected abstract ExportTask createTask(ExportTaskParameters taskParameters,
                                             ExportTargetParameters targetParameters,
                                             Map<Integer, Collection<String>> databasesToExport);

    /**
     * Allows every task by default; override this to skip a task for particular parameters.
     */
    protected boolean isAvailable(ExportTaskParameters taskParameters) {
        return true;
    }

    /**
     * Asks the provider for a template on each call, passing the target's connection settings.
     */
    protected JdbcTemplate getTargetTemplate(ExportTargetParameters targetParameters) {
        return targetTemplateProvider.get(targetParameters.databaseConnection());
    }
}
