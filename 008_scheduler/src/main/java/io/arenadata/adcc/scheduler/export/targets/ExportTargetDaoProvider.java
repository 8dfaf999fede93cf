/*
 * Collects every ExportTargetDao at construction, keys them by getType(), and returns the one
 * matching a requested target type.
 */
package io.arenadata.adcc.scheduler.export.targets;

import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ExportTargetDaoProvider {
    private final Map<TargetExportDatabaseType, ExportTargetDao> daos;

    public ExportTargetDaoProvider(Collection<ExportTargetDao> exportTargetDaos) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so two DAOs reporting
        // the same type stop this bean from being created.
        daos = exportTargetDaos.stream()
                .collect(Collectors.toMap(ExportTargetDao::getType, Function.identity()));
    }

    public ExportTargetDao get(TargetExportDatabaseType type) {
        // A type with no registered DAO fails here with IllegalArgumentException, never with a
        // null result.
        return Optional.ofNullable(daos.get(type))
                .orElseThrow(() -> new IllegalArgumentException(String.format("Unsupported database type '%s' for uploading metrics", type)));
    }
}
