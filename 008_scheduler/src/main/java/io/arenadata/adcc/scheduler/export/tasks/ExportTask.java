package io.arenadata.adcc.scheduler.export.tasks;

import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;

import java.util.function.BiConsumer;

/**
 * A single export step that reads the previous export state and writes its outcome into a result
 * object.
 */
public interface ExportTask extends BiConsumer<ExportDto, ExportResultDto> { //NOSONAR Don't touch
}
