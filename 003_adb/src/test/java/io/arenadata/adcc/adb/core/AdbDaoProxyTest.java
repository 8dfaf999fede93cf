/*
 * Checks that AdbAutoConfiguration exposes a single AdbDaoProxy under every DAO interface. It also
 * checks that the proxy picks, caches and replaces a version-specific DAO for each cluster id.
 * Cluster registrations come from the static CLUSTERS map, which the ClusterInfoProvider bean
 * reads on every lookup, so a test changes what the proxy sees just by putting a new ClusterInfo.
 * The version 6 and version 7 databases are built once for the class and dropped at the end.
 */
package io.arenadata.adcc.adb.core;

import io.arenadata.adcc.adb.AdbAutoConfiguration;
import io.arenadata.adcc.adb.ClusterStandIn;
import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperations;
import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperationsSupport;
import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.sessions.AdbSessionDao;
import io.arenadata.adcc.adb.v6.AdbDaoV6Impl;
import io.arenadata.adcc.adb.v7.AdbDaoV7Impl;
import io.arenadata.adcc.common.enums.AdbVersion;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The AdbDao bean that AdbAutoConfiguration gives the programs, and the one-off operations on a
 * connection, against a version 6 and a version 7 cluster stand-in.
 */
class AdbDaoProxyTest {
    private static ClusterStandIn adb6;
    private static ClusterStandIn adb7;
    /**
     * Static so that the provider lambda in the runner and the static lifecycle methods share it.
     * It is cleared before each test so one test's registrations never reach the next.
     */
    private static final Map<Integer, ClusterInfoProvider.ClusterInfo> CLUSTERS = new ConcurrentHashMap<>();

    private final ApplicationContextRunner contextRunner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AdbAutoConfiguration.class))
            .withPropertyValues(
                    "external-db.datasource.driver-class-name=org.postgresql.Driver",
                    "external-db.datasource.pool-size=2",
                    "external-db.datasource.statement-timeout=20000",
                    "adb.checked-adb-functions[0]=public.adcc_cancel_backend(integer,boolean)",
                    "adb.checked-adb-functions[1]=public.adcc_resgroup_move_query(integer,text)")
            .withBean(ClusterInfoProvider.class, () -> clusterId -> Optional.ofNullable(CLUSTERS.get(clusterId)));

    @BeforeAll
    static void setUp() {
        adb6 = ClusterStandIn.create(6);
        adb7 = ClusterStandIn.create(7);
        // Only the version 7 database gets a master row, which is what getClusterTopology(7) later
        // returns.
        adb7.rows().update("INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname) " +
                "VALUES (1, -1, 'p', 'p', 5432, 'mdw')");
    }

    @AfterAll
    static void tearDown() throws Exception {
        adb6.close();
        adb7.close();
    }

    @BeforeEach
    void clearClusters() {
        CLUSTERS.clear();
    }

    @Test
    void routesEachClusterToTheDaoOfItsVersion() {
        CLUSTERS.put(6, new ClusterInfoProvider.ClusterInfo(6, adb6.connection(), 6));
        CLUSTERS.put(7, new ClusterInfoProvider.ClusterInfo(7, adb7.connection(), 7));
        contextRunner.run(context -> {
            AdbDaoProxy proxy = context.getBean(AdbDaoProxy.class);
            assertThat(context.getBean(AdbDao.class)).isSameAs(proxy);
            assertThat(context.getBean(AdbClusterDao.class)).isSameAs(proxy);
            assertThat(context.getBean(AdbResourceGroupDao.class)).isSameAs(proxy);
            assertThat(context.getBean(AdbSessionDao.class)).isSameAs(proxy);

            assertThat(proxy.getDao(6)).isInstanceOf(AdbDaoV6Impl.class);
            // Asking twice for cluster 7 yields the same instance, so the proxy caches one DAO per
            // cluster id.
            assertThat(proxy.getDao(7)).isInstanceOf(AdbDaoV7Impl.class).isSameAs(proxy.getDao(7));
            assertThat(proxy.getClusterVersion(6)).contains("Database 6.");
            assertThat(proxy.getClusterTopology(7)).containsExactly(new SegmentEntity(-1, "mdw"));
            assertThat(proxy.checkAvailability()).isTrue();
            // There is no ClusterInfo for id 8, so the provider returns an empty Optional and the
            // proxy rejects the id.
            assertThatThrownBy(() -> proxy.getClusterVersion(8)).isInstanceOf(IllegalArgumentException.class);

            // Not a registered cluster: the version comes from version(), the functions must exist.
            AdbDirectClusterOperationsSupport operations = context.getBean(AdbDirectClusterOperationsSupport.class);
            assertThat(operations.execute(adb6.connection(), AdbDirectClusterOperations::getAdbVersion)).contains(AdbVersion.ADB_VERSION_6);
            assertThat(operations.execute(adb7.connection(), AdbDirectClusterOperations::getAdbVersion)).contains(AdbVersion.ADB_VERSION_7);
            operations.validateAndExecute(adb7.connection(),
                    ops -> assertThat(ops.getClusterTopology()).containsExactly(new SegmentEntity(-1, "mdw")));
            DatabaseConnectionDto plainPostgres = new DatabaseConnectionDto("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
            // The target is the server's postgres database, where the checked functions were never
            // created. Validation therefore throws before the empty callback could run.
            assertThatThrownBy(() -> operations.validateAndExecute(plainPostgres, ops -> { }))
                    .isInstanceOf(IllegalStateException.class)
                    .hasMessageContaining("public.adcc_cancel_backend(integer,boolean)");
        });
    }

    @Test
    void rebuildsTheDaoWhenTheClusterChanges() {
        CLUSTERS.put(1, new ClusterInfoProvider.ClusterInfo(1, adb7.connection(), 7));
        contextRunner.run(context -> {
            AdbDaoProxy proxy = context.getBean(AdbDaoProxy.class);
            AdbDao first = proxy.getDao(1);
            assertThat(first).isInstanceOf(AdbDaoV7Impl.class);

            // Replacing the entry for id 1 with a version 6 connection makes the next getDao build
            // a new AdbDaoV6Impl instead of returning the cached version 7 one.
            CLUSTERS.put(1, new ClusterInfoProvider.ClusterInfo(1, adb6.connection(), 6));
            AdbDao second = proxy.getDao(1);
            assertThat(second).isInstanceOf(AdbDaoV6Impl.class);
            assertThat(proxy.getClusterVersion(1)).contains("Database 6.");
            // The replaced DAO is expected to be shut down, so its availability check fails
            // instead of reaching the version 7 database.
            assertThat(first.checkAvailability()).isFalse();

            // Closing the context must also close the DAOs the proxy still holds, which the second
            // availability check confirms.
            context.close();
            assertThat(second.checkAvailability()).isFalse();
        });
    }
}
