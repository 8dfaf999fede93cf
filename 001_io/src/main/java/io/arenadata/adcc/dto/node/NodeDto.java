package io.arenadata.adcc.dto.node;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Плоская структура для представления instr узла
 */
@Getter
@AllArgsConstructor
public class NodeDto {
    /**
     * id and sliceId are fixed at construction; state is the only non-final field.
     */
    private final int id;
    private final int sliceId;
    /**
     * см. NodeStatus.Status
     */
    private String state;
    /**
     * дочерние узлы
     */
    private final Collection<Integer> children;
}
