/*
 * Runs CriteriaSearchExecutor through WaitEventDao.get on a PostgreSQL database created for the
 * class and filled once, before the tests, by rows. Each test builds a CriteriaDto whose predicate
 * keeps cluster 1, then checks the wait ids returned and their order.
 */
package io.arenadata.adcc.querydb;

import io.arenadata.adcc.common.exception.NotAllowedMissingPredicatesException;
import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The criteria search that the UI DAOs share, run through WaitEventDao.get: filter, sort, page.
 */
@SpringBootTest(classes = QueryDbTestSupport.TestApplication.class)
class CriteriaSearchTest extends QueryDbTestSupport {
    @Autowired
    private WaitEventDao waitEventDao;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws Exception {
        createDatabase(registry);
    }

    /**
     * Runs once, after the context and its database exist; Spring injects the JdbcTemplate into
     * this static method's parameter.
     */
    @BeforeAll
    static void rows(@Autowired @Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        // wait 1..5 on cluster 1 (wait 3 has no event), wait 6 on cluster 2
        for (int i = 1; i <= 6; i++) {
            // The start time is now minus i minutes, so lower ids are newer, and the event is
            // relation followed by the id.
            jdbcTemplate.update("INSERT INTO adcc.wait (wait_id, status, pid, session_id, ccnt, seg_id, cluster, event_type, event, start_time) "
                    + "VALUES (?, 'ACTIVE', ?, 10, 1, -1, ?, 'Lock', ?, now() - ? * interval '1 minute')",
                    i, 100 + i, i == 6 ? 2 : 1, i == 3 ? null : "relation" + i, i);
        }
    }

    @Test
    void filtersSortsAndPages() {
        var criteria = CriteriaDto.<WaitEventEntity>builder()
                .tClass(WaitEventEntity.class)
                .predicateProvider((cb, root) -> List.of(cb.equal(root.get("cluster"), 1)))
                .sortColumn("startTime")
                .sortDirection("DESC")
                .offset(1)
                .limit(2)
                .build();
        // cluster 1 by start time, newest first: 1, 2, 3, 4, 5; page 2 of size 2 starts after the first
        assertThat(waitEventDao.get(criteria)).extracting(WaitEventEntity::getWaitId).containsExactly(2L, 3L);
    }

    @Test
    void sortsNullsLastInBothDirectionsAndUsesDefaultLimit() {
        // The direction is given in lower case and no limit is set, so getting all five cluster 1
        // rows back shows the default limit is at least five.
        var ascending = CriteriaDto.<WaitEventEntity>builder().tClass(WaitEventEntity.class)
                .predicateProvider((cb, root) -> List.of(cb.equal(root.get("cluster"), 1)))
                .sortColumn("event").sortDirection("asc").build();
        // Reuses the first predicate provider so both searches filter the same rows.
        var descending = CriteriaDto.<WaitEventEntity>builder().tClass(WaitEventEntity.class)
                .predicateProvider(ascending.getPredicateProvider())
                .sortColumn("event").sortDirection("desc").build();
        // Events sort as text (relation1, 2, 4, 5), and wait 3's null event comes last in both
        // directions.
        assertThat(waitEventDao.get(ascending)).extracting(WaitEventEntity::getWaitId).containsExactly(1L, 2L, 4L, 5L, 3L);
        assertThat(waitEventDao.get(descending)).extracting(WaitEventEntity::getWaitId).containsExactly(5L, 4L, 2L, 1L, 3L);
    }

    @Test
    void missingRequiredPredicatesGiveNoRows() {
        // The provider throws instead of returning predicates, and get must turn that into an
        // empty result rather than an exception.
        var criteria = CriteriaDto.<WaitEventEntity>builder().tClass(WaitEventEntity.class)
                .predicateProvider((cb, root) -> {
                    throw new NotAllowedMissingPredicatesException();
                })
                .build();
        assertThat(waitEventDao.get(criteria)).isEmpty();
    }
}
