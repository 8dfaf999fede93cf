package io.arenadata.adcc.scheduler.service.dto.export;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.function.BinaryOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * DTO класс признака обработки событий ожидания
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportWaitEventDto implements Serializable {

    private static final long serialVersionUID = 5597631503093882449L;

    /**
     * Отметка времени завершения последнего обработанного события ожидания
     */
    private Timestamp lastEndTime;

    /**
     * ID кластера последнего обработанного события
     */
    private int lastClusterId;

    /**
     * ID последнего обработанного события
     */
    private long lastWaitId;

    /**
     * Returns whichever of the two objects has the later lastEndTime, not a copy; on equal times
     * this one is kept. A null argument or a null lastEndTime on either side throws
     * NullPointerException.
     */
    public ExportWaitEventDto merge(ExportWaitEventDto another) {
        return BinaryOperator
                .maxBy(Comparator.comparing(ExportWaitEventDto::getLastEndTime))
                .apply(this, another);
    }
}
