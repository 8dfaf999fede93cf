/*
 * Base for resource group export task factories. It passes the supported storage versions and
 * target template provider up to AbstractExportTaskFactory, and it offers tasks only when the task
 * parameters enable resource group export.
 */
package io.arenadata.adcc.scheduler.resourcegroups.export;

import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.tasks.AbstractExportTaskFactory;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.common.StorageVersion;

import java.util.Set;

public abstract class AbstractResourceGroupExportTaskFactory extends AbstractExportTaskFactory {
    public AbstractResourceGroupExportTaskFactory(Set<StorageVersion> supportedVersions,
                                                  ExportJdbcTemplateProvider targetTemplateProvider) {
        super(supportedVersions, targetTemplateProvider);
    }

    @Override
    protected boolean isAvailable(ExportTaskParameters taskParameters) {
        return taskParameters.isExportResourceGroups();
    }
}
