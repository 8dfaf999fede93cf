/*
 * Stores wait-event entries as UTF-8 string keys with raw byte values in a named column family
 * obtained from RocksDbManager. update applies deletes and puts as one batch, and loadByKeyPrefix
 * reads back each entry whose key starts with a prefix.
 */
package io.arenadata.adcc.rocksdb;

import io.arenadata.adcc.agent.waitevent.WaitEventStore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.rocksdb.RocksDBException;
import org.rocksdb.WriteBatch;
import org.rocksdb.WriteOptions;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
@RequiredArgsConstructor
public class WaitEventStoreRocksDbImpl implements WaitEventStore {
    private final RocksDbManager rocksDbManager;

    @Override
    public void update(String handleName, Map<String, byte[]> updates, Set<String> keysToDelete) {
        // With nothing to write it returns before looking up the family, so an unknown name is not
        // reported in that case.
        if (updates.isEmpty() && keysToDelete.isEmpty()) {
            return;
        }

        final var handle = rocksDbManager.handle(handleName);
        try (final var batch = new WriteBatch(); final var opts = new WriteOptions()) {
            // Deletes go into the batch before puts, so a key found in both sets ends up holding
            // its new value.
            for (String key : keysToDelete) {
                log.debug("Delete the key {} from the column family {}", key, handleName);
                batch.delete(handle, key.getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, byte[]> entry : updates.entrySet()) {
                log.debug("Put the key {} to the column family {}", entry.getKey(), handleName);
                batch.put(handle, entry.getKey().getBytes(StandardCharsets.UTF_8), entry.getValue());
            }
            // The whole batch is applied in one write. A RocksDBException is rethrown as
            // RuntimeException.
            rocksDbManager.rocksDb().write(opts, batch);
        } catch (RocksDBException e) {
            throw new RuntimeException("Failed to write updates for the column family %s: %s"
                    .formatted(handleName, e.getMessage()), e);
        }
    }

    @Override
    public Map<String, byte[]> loadByKeyPrefix(String handleName, String keyPrefix) {
        var handel = rocksDbManager.handle(handleName);
        byte[] prefix = keyPrefix.getBytes(StandardCharsets.UTF_8);

        final var result = new HashMap<String, byte[]>();
        try (final var it = rocksDbManager.rocksDb().newIterator(handel)) {
            // No comparator is set, so keys sort bytewise and keys sharing the prefix are
            // contiguous after the seek. For prefix "ab", the keys "ab" and "abc" are read and
            // "ac" ends the loop.
            for (it.seek(prefix); it.isValid() && ArrayUtils.startsWith(it.key(), prefix); it.next()) {
                String key = new String(it.key(), StandardCharsets.UTF_8);
                log.debug("Load the key {} from the column family {}", key, handleName);
                result.put(key, it.value());
            }
        }

        return result;
    }
}
