/*
 * Immutable pairing of an exported value with a count.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.util.function.BinaryOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportCounterResultDto<T> {
    private final T dto;
    private final int count;

    /**
     * Builds a new pair and leaves both inputs unchanged: the operator gets this dto first, and
     * the counts add, so 3 and 4 give 7.
     */
    public ExportCounterResultDto<T> merge(BinaryOperator<T> operator, ExportCounterResultDto<T> another) {
        return new ExportCounterResultDto<>(operator.apply(dto, another.dto), count + another.count);
    }
}
