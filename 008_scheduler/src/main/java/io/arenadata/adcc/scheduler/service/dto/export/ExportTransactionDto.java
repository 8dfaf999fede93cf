package io.arenadata.adcc.scheduler.service.dto.export;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * DTO процесса экспорта списка завершённых транзакций
 */
public class ExportTransactionDto implements Serializable {

    /**
     * Streams written with this value only deserialize while it stays the same; changing it causes
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7177675899259360096L;

    /**
     * Отметка времени последней завершённой транзакции
     */
    private Timestamp lastEndTime;

    /**
     * ID последней обработанной транзакции
     */
    private long lastTxnId;

    /**
     * При десериализации подменяет объект на DTO из модуля querydb
     */
    private Object readResolve() {
        // Deserializing never yields this class: the result is the querydb ExportTransactionDto
        // built from the two fields.
        return new io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto(lastEndTime, lastTxnId);
    }
}
