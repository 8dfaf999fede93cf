package io.arenadata.adcc.dto.record;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Базовый класс для записей c возможностью сохранения в базу через batch insert
 */
@Slf4j(topic = "io.arenadata.adcc.repository.dto.records.AbstractBatchRecord")
public abstract class AbstractBatchRecord implements BatchRecord {
    /**
     * Copy of query id label humanreadable representation
     */
    @Getter
    private final String queryLabel;
    /**
     * Amount of retries left for record
     */
    @Getter
    private int retryCount = DEFAULT_RETRY_COUNT;
    /**
     * Flag for synchronization between threads
     */
    @Getter
    @Setter
    private boolean sended;

    /**
     * Records built this way start with DEFAULT_RETRY_COUNT, which is 3.
     */
    protected AbstractBatchRecord(String queryLabel) {
        this.queryLabel = queryLabel;
    }

    /**
     * Constructor for external retry counter values
     *
     * @param queryLabel dto object label
     * @param retryCount amount of retries that were referenced for entity
     */
    protected AbstractBatchRecord(String queryLabel, int retryCount) {
        this.queryLabel = queryLabel;
        this.retryCount = retryCount;
    }

    /**
     * Check that retry attempts are not exceeded.
     * Successive call will decrease amount on attempts
     *
     * @return true if such entry can participate in retry operations
     */
    @Override
    public final boolean canRetry() {
        // The counter is decremented on every call, including failing ones. With 3 left the calls
        // return true, true, true, then false, and the count keeps going negative.
        if (retryCount <= 0) log.trace(String.format("Retry is not possible for `%s` with query label = %s", getQueryType(), queryLabel));
        return retryCount-- > 0;
    }

    /**
     * CAS-like synchronization
     *
     * @param sended given value;
     * @return true if sended != this.sended;
     */
    public boolean trySetSended(boolean sended) {
        // Returns true only when the flag actually changes: trySetSended(true) twice gives true,
        // then false.
        if (sended != this.sended) {
            this.sended = sended;
            return true;
        } else return false;
    }
}
