/*
 * Spring Boot integration test of the session tables, run against a database created for this run.
 * Before each test the aggregate table is truncated and refilled through
 * SessionAggregateDao.create with two sessions of CLUSTER_V6 and one of CLUSTER_V7. Raw SQL
 * through the qualified JdbcTemplate then checks the physical rows, while ClusterSessionDao calls
 * check the mapped entities, the counts and removal. Removal runs inside the TransactionTemplate.
 */
package io.arenadata.adcc.querydb;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.adcc.querydb.sessions.ClusterSessionDao;
import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDao;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDto;
import io.arenadata.adcc.querydb.v6.ClusterSessionV6Entity;
import io.arenadata.adcc.querydb.v7.ClusterSessionV7Entity;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Session snapshots go to adcc.session (ADB 6) or adcc.session_v7 (ADB 7) by the cluster's version, and
 * are read back as the entity of that version.
 */
@SpringBootTest(classes = QueryDbTestSupport.TestApplication.class)
class SessionDaoByVersionTest extends QueryDbTestSupport {
    @Autowired
    private SessionAggregateDao sessionAggregateDao;
    @Autowired
    private ClusterSessionDao clusterSessionDao;
    @Autowired
    @Qualifier("postgresJdbcTemplate")
    private JdbcTemplate jdbcTemplate;
    @Autowired
    @Qualifier("postgresTxTemplate")
    private TransactionTemplate transactionTemplate;

    /**
     * Runs before the Spring context is built, so the properties createDatabase adds to the
     * registry are in place when the DAO beans are created.
     */
    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws Exception {
        createDatabase(registry);
    }

    @BeforeEach
    void snapshot() {
        // Truncating first gives every test exactly the three rows below; leftovers from an
        // earlier test would break the containsExactly checks.
        sessionAggregateDao.truncate();
        Timestamp start = Timestamp.valueOf(LocalDateTime.now().minusMinutes(5));
        // Session 11 carries waiting reason "lock", 12 as its last argument and the tag text
        // "app=etl", which the read test expects back as the waiting-for session id and a
        // one-entry map. Session 12 passes null for query, tags and the waiting fields.
        sessionAggregateDao.create(LocalDateTime.now(), List.of(
                new SessionAggregateDto(CLUSTER_V6, 11, "alice", "db1", ClusterSessionState.ACTIVE, 0, new int[]{101, 102},
                        start, "select 1", "psql", "app=etl", "default_group", "lock", 12),
                new SessionAggregateDto(CLUSTER_V6, 12, "bob", "db1", ClusterSessionState.IDLE, 30, new int[]{103},
                        start, null, "psql", null, "default_group", null, null),
                new SessionAggregateDto(CLUSTER_V7, 21, "carol", "db2", ClusterSessionState.IDLE_IN_TRANSACTION, 5,
                        new int[]{201}, start, "select 2", "app", "app=bi", "admin_group", null, null)));
    }

    @Test
    void writesEachVersionToItsTable() throws Exception {
        // ORDER BY makes the order fixed for containsExactly; only CLUSTER_V6 rows belong in
        // adcc.session.
        assertThat(jdbcTemplate.queryForList("SELECT session_id FROM adcc.session ORDER BY session_id", Integer.class))
                .containsExactly(11, 12);
        assertThat(jdbcTemplate.queryForObject("SELECT waiting_reason FROM adcc.session WHERE session_id = 11", String.class))
                .isEqualTo("lock");
        assertThat(jdbcTemplate.queryForList("SELECT session_id FROM adcc.session_v7", Integer.class)).containsExactly(21);
        // pids is an SQL array, and getArray returns boxed values, so the expected value is an
        // Integer[] rather than an int[].
        assertThat(jdbcTemplate.queryForObject("SELECT pids FROM adcc.session_v7", java.sql.Array.class).getArray())
                .isEqualTo(new Integer[]{201});
    }

    @Test
    void readsSessionsAsTheEntityOfTheVersion() {
        // Filters on the entity attribute clusterId and sorts by sessionId descending, which is
        // why 12 comes before 11.
        CriteriaDto<ClusterSessionEntity> criteria = CriteriaDto.<ClusterSessionEntity>builder()
                .predicateProvider((cb, root) -> List.of(cb.equal(root.get("clusterId"), CLUSTER_V6)))
                .sortColumn("sessionId").sortDirection("DESC").build();
        var v6Sessions = clusterSessionDao.getSessions(CLUSTER_V6, criteria);
        assertThat(v6Sessions).extracting(ClusterSessionEntity::getSessionId).containsExactly(12, 11);
        assertThat(v6Sessions).allMatch(ClusterSessionV6Entity.class::isInstance);
        // The cast is needed because the waiting fields are read from ClusterSessionV6Entity
        // rather than the common entity.
        var alice = (ClusterSessionV6Entity) v6Sessions.stream().filter(s -> s.getSessionId() == 11).findFirst().orElseThrow();
        assertThat(alice.getWaitingReason()).isEqualTo("lock");
        assertThat(alice.getWaitingForSessionId()).isEqualTo(12);
        assertThat(alice.getTags()).isEqualTo(Map.of("app", "etl"));
        assertThat(alice.getState()).isEqualTo(ClusterSessionState.ACTIVE);

        ClusterSessionEntity carol = clusterSessionDao.getSession(CLUSTER_V7, 21);
        assertThat(carol).isInstanceOf(ClusterSessionV7Entity.class);
        assertThat(carol.getUsername()).isEqualTo("carol");
        // Lookups are scoped by cluster: session 21 exists only under CLUSTER_V7, so asking under
        // CLUSTER_V6 or under the unknown cluster 99 yields null rather than an exception.
        assertThat(clusterSessionDao.getSession(CLUSTER_V6, 21)).isNull();
        assertThat(clusterSessionDao.getSession(99, 21)).isNull();
    }

    @Test
    void countsByStateAndRemoves() {
        // Map.of equality requires exact keys, so states with no sessions must be absent from the
        // result rather than mapped to zero.
        assertThat(clusterSessionDao.countSessions(CLUSTER_V6))
                .isEqualTo(Map.of(ClusterSessionState.ACTIVE, 1, ClusterSessionState.IDLE, 1));
        assertThat(clusterSessionDao.countSessions(CLUSTER_V7)).isEqualTo(Map.of(ClusterSessionState.IDLE_IN_TRANSACTION, 1));

        // The session is fetched and removed inside one transaction, so remove gets an entity
        // loaded in that same transaction.
        transactionTemplate.executeWithoutResult(status ->
                clusterSessionDao.remove(clusterSessionDao.getSession(CLUSTER_V6, 11)));
        // Only session 11 is deleted; session 12 of the same cluster and the CLUSTER_V7 row stay.
        assertThat(jdbcTemplate.queryForList("SELECT session_id FROM adcc.session", Integer.class)).containsExactly(12);
    }
}
