/*
 * Executor of BatchRecordsDto batches that also offers a no-argument execute.
 */
package io.arenadata.adcc.executor;

import io.arenadata.adcc.dto.BatchRecordsDto;

public interface SendingExecutor extends Executor<BatchRecordsDto> {
    void execute();
}
