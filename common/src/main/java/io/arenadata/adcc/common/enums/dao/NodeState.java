/*
 * Tracks plan node states with a set of final states and a parser that ignores case.
 */
package io.arenadata.adcc.common.enums.dao;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * State of a plan node. The names equal the agent's Plan.Node.NodeStatus.Status and the labels of
 * the database enum node_state, and the declaration order is their order: a state only moves to
 * one with a higher ordinal.
 */
public enum NodeState {
    INITIALIZE,
    EXECUTING,
    FINISHED,
    ERROR,
    UNREACHABLE,
    /**
     * UNKNOWN is last, so by the ordinal rule no state follows it, which fits its place among the
     * final states.
     */
    UNKNOWN;

    /**
     * States after which a node does not change any more.
     */
    public static final Collection<NodeState> FINISHED_STATE =
            Collections.unmodifiableSet(EnumSet.of(FINISHED, ERROR, UNREACHABLE, UNKNOWN));

    /**
     * Matches the name ignoring case. It returns null for an unknown or null value.
     */
    public static NodeState fromValue(String value) {
        for (NodeState state : values()) {
            // Uses name(), so fromValue("executing") gives EXECUTING; a null value matches nothing
            // because name() is the receiver.
            if (state.name().equalsIgnoreCase(value)) {
                return state;
            }
        }
        return null;
    }
}
