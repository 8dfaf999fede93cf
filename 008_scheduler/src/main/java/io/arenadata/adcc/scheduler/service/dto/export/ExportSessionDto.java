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
 * DTO класс признака обработки статистики сессий
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportSessionDto implements Serializable{

    private static final long serialVersionUID = 7177675899259360222L;

    /**
     * Отметка времени начала последней обработанной сессии
     */
    private Timestamp lastDatetime;

    /**
     * ID кластера последней обработанной сессии
     */
    private int lastClusterId;

    /**
     * ID последней обработанной сессии
     */
    private int lastSessionId;

    /**
     * Returns whichever of the two objects has the later lastDatetime, not a copy; on equal times
     * this one is kept. A null argument or a null lastDatetime on either side throws
     * NullPointerException.
     */
    public ExportSessionDto merge(ExportSessionDto another) {
        return BinaryOperator
                .maxBy(Comparator.comparing(ExportSessionDto::getLastDatetime))
                .apply(this, another);
    }
}
