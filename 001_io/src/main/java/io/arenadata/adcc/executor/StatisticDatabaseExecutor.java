/*
 * Turns a batch of relation-access records into per-day access counters in
 * adcc.relation_statistic. Equal records in the batch are first collapsed into one row each,
 * carrying how many times the record occurred. A cache maps each record to the day of month it was
 * last written. Records already cached for today go to the UPDATE batch, and all others go to the
 * INSERT batch, which is an upsert. Both batches use the same nine-argument order and the same
 * TYPES array, so both SQL statements must keep their placeholders aligned.
 */
package io.arenadata.adcc.executor;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.service.DatabaseService;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class StatisticDatabaseExecutor implements Executor<Collection<RelationStatisticBatchRecord>> {

    /**
     * On a clash with the statistic_unique constraint, the incoming count is added to the stored
     * count and last_access_at is replaced. A record sent down the insert path still accumulates
     * when its row already exists, for example after its cache entry is gone.
     */
    private final static String INSERT_QUERY = "INSERT INTO adcc.relation_statistic(total_count_per_day, last_access_at, date, backend_server, \"cluster\", \"database\", \"schema\", relation, username)\n" +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)\n" +
            "ON CONFLICT ON CONSTRAINT statistic_unique\n" +
            "  DO\n" +
            "    UPDATE SET total_count_per_day = adcc.relation_statistic.total_count_per_day + EXCLUDED.total_count_per_day,\n" +
            "               last_access_at = EXCLUDED.last_access_at;";
    /**
     * The placeholders are in the same order as in INSERT_QUERY: count, timestamp, date, then the
     * six key columns. This lets one args array and TYPES serve both statements. If no row matches
     * the key, the statement changes no row.
     */
    private final static String UPDATE_QUERY = "UPDATE adcc.relation_statistic SET total_count_per_day = relation_statistic.total_count_per_day + ?,\n" +
            "           last_access_at = ?\n" +
            "WHERE date = ?\n" +
            "AND backend_server = ?\n" +
            "AND cluster = ?\n" +
            "AND database = ?\n" +
            "AND schema = ?\n" +
            "AND relation = ?\n" +
            "AND username = ?;";

    /**
     * These are the JDBC types for the nine placeholders, by position: count, last_access_at,
     * date, backend_server, cluster, then database, schema, relation and username as VARCHAR.
     * Reordering either query's columns means reordering this array too.
     */
    private final static int[] TYPES = new int[]{Types.INTEGER, Types.TIMESTAMP, Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};

    /**
     * This is the hash of a random UUID, taken once per class load. Each running instance writes
     * one fixed backend_server value for its whole lifetime and a new value after a restart.
     */
    private static final int BACKEND_SERVER = UUID.randomUUID().hashCode();

    private final DatabaseService databaseService;

    /**
     * Maps each record to the day of month on which it was last sent to the insert path. isUpdate
     * reads and rewrites it.
     */
    private final Cache<RelationStatisticBatchRecord, Integer> cache;

    @Override
    public void execute(Collection<RelationStatisticBatchRecord> records) {
        List<Object[]> insert = new ArrayList<>();
        List<Object[]> update = new ArrayList<>();

        // Records are grouped by their own equality, so the record type's equals and hashCode
        // define what counts as the same access. For example, three equal records in one batch
        // become one args row with count 3.
        records.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .forEach((dto, count) -> {
                    // The clock is read once per group. That single instant supplies the
                    // timestamp, the date column and the day used by isUpdate.
                    LocalDateTime date = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
                    Object[] args = new Object[]{
                            count,
                            Timestamp.valueOf(date),
                            Date.valueOf(date.toLocalDate()),
                            BACKEND_SERVER,
                            dto.getCluster(),
                            dto.getDatabase(),
                            dto.getSchema(),
                            dto.getRelation(),
                            dto.getUsername()
                    };
                    if (isUpdate(dto, date)) {
                        update.add(args);
                    } else {
                        insert.add(args);
                    }
                });

        // Empty lists are skipped so that no database call is made for them. Inserts are written
        // before updates.
        if (!insert.isEmpty()) {
            databaseService.updateBatch(
                    INSERT_QUERY,
                    insert,
                    TYPES);
        }
        if (!update.isEmpty()) {
            databaseService.updateBatch(
                    UPDATE_QUERY,
                    update,
                    TYPES);
        }
    }

    // A record cached for the current day already has a row, so it is updated; otherwise it is inserted
    private boolean isUpdate(final RelationStatisticBatchRecord dto,
                             final LocalDateTime dateTime) {
        // If the cached day equals today's day of month, the result is true. If a different day is
        // cached, the entry is removed and the filter fails. orElseGet then stores today's day and
        // returns false, so the first record of a new day goes to the insert path. For example,
        // with 14 cached and today the 15th, the entry becomes 15 and the record is inserted. A
        // record with no cache entry follows the same put-and-insert path.
        return Optional.ofNullable(cache.get(dto))
                .filter(day -> {
                    if (dateTime.getDayOfMonth() == day) {
                        return true;
                    } else {
                        cache.remove(dto);
                        return false;
                    }
                })
                .map(val -> true)
                .orElseGet(() -> {
                    cache.put(dto, dateTime.getDayOfMonth());
                    return false;
                });
    }

}
