/*
 * Starts RocksDbConfiguration in a bare ApplicationContextRunner pointed at a JUnit temporary
 * directory and checks the WaitEventStore bean it provides. One test confirms that puts and
 * deletes are applied per column family and that reads filter by key prefix. The other confirms
 * that no store bean exists when rocks-db.enabled is not set.
 */
package io.arenadata.adcc.rocksdb;

import io.arenadata.adcc.agent.waitevent.WaitEventStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;

class WaitEventStoreRocksDbImplTest {

    @TempDir
    Path dir;

    /**
     * Each call builds a new runner; the path lies in the per-test temp directory, and the "waits"
     * column family is declared so that update and load can address it.
     */
    private ApplicationContextRunner runner() {
        return new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RocksDbConfiguration.class))
                .withPropertyValues("rocks-db.enabled=true", "rocks-db.path=" + dir, "rocks-db.column-families=waits");
    }

    @Test
    void updateThenLoadByKeyPrefix() {
        runner().run(context -> {
            WaitEventStore store = context.getBean(WaitEventStore.class);
            store.update("waits", Map.of("1:a", bytes("x"), "1:b", bytes("y"), "2:a", bytes("z")), Set.of());
            // One call both overwrites 1:b with "y2" and deletes 1:a.
            store.update("waits", Map.of("1:b", bytes("y2")), Set.of("1:a"));

            Map<String, byte[]> loaded = store.loadByKeyPrefix("waits", "1:");

            // 2:a is excluded by the "1:" prefix and 1:a was deleted, so only 1:b remains, holding
            // the newer value.
            assertThat(loaded).containsOnlyKeys("1:b");
            assertThat(new String(loaded.get("1:b"), StandardCharsets.UTF_8)).isEqualTo("y2");
        });
    }

    @Test
    void storeIsAbsentUnlessEnabled() {
        // No properties are set, so rocks-db.enabled is missing and the store bean must not be
        // created.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RocksDbConfiguration.class))
                .run(context -> assertThat(context).doesNotHaveBean(WaitEventStore.class));
    }

    private static byte[] bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
