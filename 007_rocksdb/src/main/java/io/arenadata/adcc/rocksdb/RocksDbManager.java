/*
 * Opens one RocksDB database at the configured path with the default column family plus each
 * configured one, and keeps their handles by UTF-8 name. All opening happens in the constructor,
 * so rocksDb() and handle(name) work as soon as the bean exists. close() releases the handles
 * first, then the database, then the options.
 */
package io.arenadata.adcc.rocksdb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.AbstractImmutableNativeReference;
import org.rocksdb.ColumnFamilyDescriptor;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.DBOptions;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class RocksDbManager implements AutoCloseable {
    private final DBOptions options;
    private final RocksDB rocksDB;
    private final Map<String, ColumnFamilyHandle> handles = new HashMap<>();

    public RocksDbManager(RocksDbProperties rocksDbProperties) {
        // These create flags let an empty directory or a newly configured column family open
        // instead of failing.
        options = new DBOptions().setCreateIfMissing(true).setCreateMissingColumnFamilies(true);
        RocksDB.loadLibrary();

        List<ColumnFamilyDescriptor> descriptors = new ArrayList<>();
        // Opening with column families requires the default family in the descriptor list.
        descriptors.add(new ColumnFamilyDescriptor(RocksDB.DEFAULT_COLUMN_FAMILY));
        rocksDbProperties.getColumnFamilies()
                .forEach(cf -> descriptors.add(new ColumnFamilyDescriptor(cf.getBytes(StandardCharsets.UTF_8))));

        String path = rocksDbProperties.getPath();
        List<ColumnFamilyHandle> columnFamilyHandles = new ArrayList<>();

        try {
            // Missing directories are created first. Any I/O or RocksDB failure aborts bean
            // creation with IllegalStateException.
            Files.createDirectories(Path.of(path));
            rocksDB = RocksDB.open(options, path, descriptors, columnFamilyHandles);
            log.info("RocksDB initialized");
        } catch (RocksDBException | IOException e) {
            throw new IllegalStateException("Failed to open RocksDB at " + path, e);
        }

        // Handles are keyed by their decoded names, so the default family is found under
        // "default". A repeated name overwrites the earlier map entry.
        columnFamilyHandles.forEach(handle -> {
            try {
                var handleName = new String(handle.getName(), StandardCharsets.UTF_8);
                log.info("Load column family handle '{}' for RocksDb", handleName);
                handles.put(handleName, handle);
            } catch (RocksDBException e) {
                throw new RuntimeException("Failed to get column family handle name: " + e.getMessage(), e);
            }
        });
    }

    public RocksDB rocksDb() {
        return rocksDB;
    }

    /**
     * Throws for any name not opened at startup instead of returning null.
     */
    public ColumnFamilyHandle handle(String name) {
        ColumnFamilyHandle handle = handles.get(name);
        if (handle == null) {
            throw new IllegalArgumentException("Unknown column family: " + name);
        }

        return handle;
    }

    @Override
    public void close() {
        // Handles must be closed before the database, and the options only after it.
        handles.values().forEach(AbstractImmutableNativeReference::close);
        rocksDB.close();
        options.close();
    }
}
