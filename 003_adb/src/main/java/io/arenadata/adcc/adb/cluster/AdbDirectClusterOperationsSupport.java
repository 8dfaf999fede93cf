/*
 * Gives callers short-lived direct operations for one database connection. execute runs a function
 * on them inside try-with-resources so they are always closed, and validateAndExecute first checks
 * that the configured functions exist on the cluster. Inside the wrapper, the version query runs
 * on the template itself, while other lookups go to a version-specific DAO chosen on first use and
 * then reused.
 */
package io.arenadata.adcc.adb.cluster;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.arenadata.adcc.adb.core.AdbProperties;
import io.arenadata.adcc.adb.jdbc.ExternalJdbcTemplateFactory;
import io.arenadata.adcc.adb.v6.AdbDaoV6Impl;
import io.arenadata.adcc.adb.v7.AdbDaoV7Impl;
import io.arenadata.adcc.common.enums.AdbVersion;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AdbDirectClusterOperationsSupport {

    /**
     * Supplies the function names that validateAndExecute requires on the cluster.
     */
    private final AdbProperties adbProperties;
    private final ExternalJdbcTemplateFactory jdbcTemplateFactory;

    /**
     * Each call builds a new template; the returned object should be closed by the caller, as
     * execute does.
     */
    public AdbDirectClusterOperations getOperations(DatabaseConnectionDto databaseConnection) {
        var jdbcTemplate = jdbcTemplateFactory.create(databaseConnection);
        return new AdbDirectClusterOperationsImpl(jdbcTemplate);
    }

    /**
     * Runtime exceptions from func or close pass through unchanged, and checked ones from close
     * are wrapped in RuntimeException. The result is returned only after ops has been closed.
     */
    public <T> T execute(
        DatabaseConnectionDto databaseConnection,
        Function<AdbDirectClusterOperations, T> func
    ) {
        try (var ops = getOperations(databaseConnection)) {
            return func.apply(ops);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void validateAndExecute(
        DatabaseConnectionDto databaseConnection,
        Consumer<AdbDirectClusterOperations> func
    ) {
        execute(databaseConnection, ops -> {
            // Validation uses the same ops as func, so a missing function stops the run with an
            // IllegalStateException before func starts, and execute rethrows it as is.
            isValid(ops).ifPresent(errors -> {
                throw new IllegalStateException(errors);
            });

            func.accept(ops);
            return null;
        });
    }

    public String getClusterVersion(DatabaseConnectionDto databaseConnection) {
        return execute(databaseConnection, AdbDirectClusterOperations::getClusterVersion);
    }

    public Collection<SegmentEntity> getClusterTopology(DatabaseConnectionDto databaseConnection) {
        return execute(databaseConnection, AdbDirectClusterOperations::getClusterTopology);
    }

    public Collection<String> fetchClusterDatabases(DatabaseConnectionDto databaseConnection) {
        return execute(databaseConnection, AdbDirectClusterOperations::fetchClusterDatabases);
    }

    /**
     * With names a and b where only a exists, the result is "Required functions don't exist: b";
     * an empty list gives an empty Optional.
     */
    private Optional<String> isValid(AdbDirectClusterOperations ops) {
        var checkedAdbFunctions = adbProperties.getCheckedAdbFunctions();

        var notExistFunctions = checkedAdbFunctions.stream()
            .filter(functionName -> !ops.isClusterFunctionExisted(functionName))
            .toList();

        return notExistFunctions.isEmpty()
            ? Optional.empty()
            : Optional.of("Required functions don't exist: " + String.join(", ", notExistFunctions));
    }

    @RequiredArgsConstructor
    private static class AdbDirectClusterOperationsImpl implements AdbDirectClusterOperations {

        private final JdbcTemplate jdbcTemplate;
        /**
         * Built on the first delegated call and reused afterwards, so the version lookup behind it
         * runs once per instance.
         */
        private final Supplier<AdbDirectClusterOperations> ops = Suppliers.memoize(this::create);

        @Override
        public String getClusterVersion() {
            // Queried on the template directly, because create calls getAdbVersion, which calls
            // this method; going through ops here would recurse.
            var query = "select version()";
            return jdbcTemplate.queryForObject(query, String.class);
        }

        @Override
        public Collection<SegmentEntity> getClusterTopology() {
            return ops.get().getClusterTopology();
        }

        @Override
        public Collection<String> fetchClusterDatabases() {
            return ops.get().fetchClusterDatabases();
        }

        @Override
        public boolean isClusterFunctionExisted(String functionName) {
            return ops.get().isClusterFunctionExisted(functionName);
        }

        @Override
        public void close() throws Exception {
            // Closing builds the delegate if it does not exist yet, which runs the version query.
            // If the delegate cannot be built, the data source is closed directly.
            AdbDirectClusterOperations delegate;
            try {
                delegate = ops.get();
            } catch (RuntimeException e) {
                // A data source that is not AutoCloseable is left open, and the build failure is
                // not rethrown.
                if (jdbcTemplate.getDataSource() instanceof AutoCloseable dataSource) {
                    dataSource.close();
                }
                return;
            }
            delegate.close();
        }

        private AdbDirectClusterOperations create() {
            // The first AdbVersion whose type occurs in the version string decides: 6 gives the V6
            // DAO, 7 the V7 DAO, any other value throws, and no match falls back to V6.
            return getAdbVersion()
                .map(AdbVersion::getValue)
                .map(version -> switch (version) {
                    case 6 -> new AdbDaoV6Impl(jdbcTemplate);
                    case 7 -> new AdbDaoV7Impl(jdbcTemplate);
                    default -> throw new IllegalArgumentException("Unsupported cluster version");
                })
                .orElseGet(() -> new AdbDaoV6Impl(jdbcTemplate));
        }
    }
}
