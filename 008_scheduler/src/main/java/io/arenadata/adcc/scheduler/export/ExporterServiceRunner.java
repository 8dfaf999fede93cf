/*
 * Runs a batched export loop with a cursor-like DTO: each pass fetches a batch from the current
 * DTO, handles it, then derives the next DTO from that batch. The loop stops at the first batch
 * smaller than batchSize, or after maxExecuteCount passes. One overload also sums inserted rows
 * and returns them with the final DTO. The other folds each batch into the DTO itself.
 */
package io.arenadata.adcc.scheduler.export;

import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Deprecated
@Component
@Slf4j
public class ExporterServiceRunner {
    /**
     * Upper bound on fetch passes per call; zero or a negative value means nothing is fetched and
     * oldDto comes back unchanged.
     */
    private final int maxExecuteCount;

    public ExporterServiceRunner(@Value("${application.job.export.max-iteration-time}") int maxExecuteCount) {
        this.maxExecuteCount = maxExecuteCount;
    }

    /**
     * Example: with batchSize 100 and batches of 100, 100 and 40 rows, three fetches run and the
     * count is the sum of the three insert results.
     */
    public <T, E> ExportCounterResultDto<T> execute(int batchSize, T oldDto,
                                                    Function<T, Collection<E>> getFunction,
                                                    Function<Collection<E>, Integer> insertFunction,
                                                    Function<Collection<E>, T> getDtoFunc) {
        int count = 0;
        var lastDto = oldDto;

        for (int i = 0; i < maxExecuteCount; i++) {
            var entities = getFunction.apply(lastDto);
            // An empty batch skips insert and DTO derivation, so lastDto keeps its previous value.
            if (!entities.isEmpty()) {
                count += insertFunction.apply(entities);
                lastDto = getDtoFunc.apply(entities);
            }
            // A short batch is taken as the end of the data; with batchSize 0 or less this never
            // holds, and the loop runs until the limit.
            if (entities.size() < batchSize) {
                return new ExportCounterResultDto<>(lastDto, count);
            }
        }

        // Reached only when every pass returned a full batch; lastDto still marks where the next
        // call should continue.
        return new ExportCounterResultDto<>(lastDto, count);
    }

    public <T, E> T execute(int batchSize, T oldDto,
                            Function<T, Collection<E>> getFunction,
                            BiFunction<T, Collection<E>, T> getDtoFunc) {
        var lastDto = oldDto;

        for (int i = 0; i < maxExecuteCount; i++) {
            var entities = getFunction.apply(lastDto);
            if (!entities.isEmpty()) {
                // Unlike the first overload, the derivation also sees the previous DTO, so it can
                // carry state forward across batches.
                lastDto = getDtoFunc.apply(lastDto, entities);
            }
            if (entities.size() < batchSize) {
                return lastDto;
            }
        }

        return lastDto;
    }
}
