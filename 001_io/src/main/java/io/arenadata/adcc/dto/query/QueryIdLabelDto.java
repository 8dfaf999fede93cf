package io.arenadata.adcc.dto.query;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Плоская структура для представления query_id.PK и query_id.label
 */
@Getter
@AllArgsConstructor
public class QueryIdLabelDto {
    /**
     * Both values are set once by the constructor and never change.
     */
    private final long id;
    private final String label;
}
