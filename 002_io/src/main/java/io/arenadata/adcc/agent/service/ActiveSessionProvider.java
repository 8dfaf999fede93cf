/*
 * Supplies the integer session ids counted as active and, through Stoppable, a stop method;
 * empty() returns an implementation whose get always yields an empty set and whose stop does
 * nothing.
 */
package io.arenadata.adcc.agent.service;

import java.util.Collections;
import java.util.Set;

public interface ActiveSessionProvider extends Stoppable {
    static ActiveSessionProvider empty() {
        return new ActiveSessionProvider() {
            @Override
            public Set<Integer> get() {
                return Collections.emptySet();
            }

            @Override
            public void stop() {
            }
        };
    }
    Set<Integer> get();
}
