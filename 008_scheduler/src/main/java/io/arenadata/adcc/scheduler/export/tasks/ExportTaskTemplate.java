/*
 * Runs an incremental export. accept reads a cursor T from the previous state, then repeatedly
 * fetches a batch of source entities E after that cursor, inserts them into the target and
 * advances the cursor with createDto. At the end it stores the cursor and the total inserted count
 * in the result. The loop stops after maxExecuteCount rounds, or earlier when a batch is smaller
 * than batchSize. Subclasses supply the cursor handling and fetching, and override insertEntities
 * to actually write.
 */
package io.arenadata.adcc.scheduler.export.tasks;

import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class ExportTaskTemplate<T, E> implements ExportTask {
    private final ExportTaskParameters taskParameters;
    private final ExportTargetParameters targetParameters;
    private final Map<Integer, Collection<String>> databasesToExport;

    @Override
    public void accept(ExportDto previousState, ExportResultDto result) {
        int count = 0;
        T lastDto = getDto(previousState);
        // With nothing to export, the unchanged cursor and a zero count are still written, so the
        // next run starts from the same place.
        if (databasesToExport.isEmpty()) {
            setDto(result, lastDto, count);
            return;
        }
        // If maxExecuteCount is zero or negative, nothing is fetched and the previous cursor is
        // kept.
        for (int i = 0; i < taskParameters.maxExecuteCount(); i++) {
            Collection<E> entities = requestEntities(taskParameters, databasesToExport, lastDto);
            if (!entities.isEmpty()) {
                int[][] inserted = insertEntities(targetParameters, entities);
                // Adds up every count in the nested array. For example, {{1,1},{1}} adds 3.
                count += Arrays.stream(inserted)
                        .flatMapToInt(Arrays::stream)
                        .sum();
                // The cursor moves only after a non-empty batch, so an empty fetch leaves it where
                // it was.
                lastDto = createDto(lastDto, entities);
            }
            // A short batch is treated as having drained the source. With batchSize 1000, a batch
            // of 400 ends the loop, while exactly 1000 triggers another fetch, which may come back
            // empty.
            if (entities.size() < taskParameters.batchSize()) {
                break;
            }
        }
        setDto(result, lastDto, count);
    }

    protected abstract T getDto(ExportDto previousState);

    protected abstract void setDto(ExportResultDto result, T dto, int count);

    protected abstract Collection<E> requestEntities(ExportTaskParameters taskParameters,
                                                     Map<Integer, Collection<String>> databasesToExport,
                                                     T lastDto);

    /**
     * Writes nothing and reports a single 0, so the count stays zero unless a subclass overrides
     * this method.
     */
    protected int[][] insertEntities(ExportTargetParameters targetParameters, Collection<E> entities) {
        return new int[][]{{0}};
    }

    protected abstract T createDto(T lastDto, Collection<E> entities);

    /**
     * Builds the same skip-on-duplicate clause as the PostgreSQL DAO, for subclasses that build
     * their own insert SQL.
     */
    protected String getOnConflictQuery(String columns) {
        return " ON CONFLICT (" + columns + ") DO NOTHING";
    }
}
