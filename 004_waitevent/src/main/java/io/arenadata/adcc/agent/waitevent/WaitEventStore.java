package io.arenadata.adcc.agent.waitevent;

import java.util.Map;
import java.util.Set;

/**
 * <p>Abstraction for storing parts of wait event data.</p>
 */
public interface WaitEventStore {

    /**
     * Store that keeps nothing: updates and deletions are discarded, so a later load never sees
     * them.
     */
    WaitEventStore noOpWaitEventStore = new WaitEventStore() {
        @Override
        public void update(String handleName, Map<String, byte[]> updates, Set<String> keysToDelete) {
        }

        @Override
        public Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix) {
            // Map.of() is immutable, so callers must not modify the returned map.
            return Map.of();
        }
    };

    /**
     * Writes the given entries and removes the given keys within the store of one handle.
     */
    void update(
            String handleName,
            Map<String, byte[]> updates,
            Set<String> keysToDelete
    );

    /**
     * Loads stored bytes from wait event store by $key-prefix.
     *
     * @param handleName handle name. Store handle MUST be parametrized by handle name.
     * @param keyPrefix  prefix of the key. Only entries which have keys starting from the keyPrefix will be loaded.
     * @return map of found data with keys.
     */
    Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix);
}
