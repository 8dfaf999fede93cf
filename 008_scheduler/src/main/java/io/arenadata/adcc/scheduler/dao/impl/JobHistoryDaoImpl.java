/*
 * Records the lifecycle of scheduled jobs in adcc.job_history for the current host. start inserts
 * a RUNNING row tagged with the host id and returns its generated id, which the caller later
 * passes to setDone or setError to write the final status and end time. correcting marks every row
 * still RUNNING for this host as UNKNOWN with a fixed message, closing runs that never finished.
 * All timestamps come from SYSTEM_CLOCK.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import static io.arenadata.adcc.common.CommonConfiguration.SYSTEM_CLOCK;
import static io.arenadata.adcc.common.enums.dao.JobStatusEnum.DONE;
import static io.arenadata.adcc.common.enums.dao.JobStatusEnum.ERROR;
import static io.arenadata.adcc.common.enums.dao.JobStatusEnum.RUNNING;
import static io.arenadata.adcc.common.enums.dao.JobStatusEnum.UNKNOWN;
import static java.sql.Types.BIGINT;
import static java.sql.Types.OTHER;
import static java.sql.Types.TIMESTAMP;
import static java.sql.Types.VARCHAR;
import static java.time.LocalDateTime.now;

@Repository
public class JobHistoryDaoImpl implements JobHistoryDao {

    /**
     * RETURNING id makes the insert yield the new row's id, which is read back through
     * queryForObject; the status parameter is cast to adcc.job_status.
     */
    private static final String START_QUERY = "INSERT INTO adcc.job_history(job_name, job_group, host_id, status, start_date)" +
            " VALUES(?, ?, ?, ?::adcc.job_status, ?) RETURNING id";
    private static final int[] START_QUERY_TYPES = {VARCHAR, VARCHAR, VARCHAR, OTHER, TIMESTAMP};

    private static final String DONE_QUERY = "UPDATE adcc.job_history SET status = ?::adcc.job_status, end_date = ? " +
            "WHERE id = ?";
    private static final int[] DONE_QUERY_TYPES = {OTHER, TIMESTAMP, BIGINT};

    private static final String ERROR_QUERY = "UPDATE adcc.job_history SET status = ?::adcc.job_status, end_date = ?, " +
            "error_msg = ? WHERE id = ?";
    private static final int[] ERROR_QUERY_TYPES = {OTHER, TIMESTAMP, VARCHAR, BIGINT};

    private static final String CORRECTING_QUERY = "UPDATE adcc.job_history SET status = ?::adcc.job_status, end_date = ?, " +
            "error_msg = ? WHERE host_id = ? AND status = ?::adcc.job_status";
    private static final int[] CORRECTING_QUERY_TYPES = {VARCHAR, TIMESTAMP, VARCHAR, VARCHAR, OTHER};
    private static final String CORRECTING_ERROR_MSG = "Job was not finished";

    private final JdbcTemplate jdbcTemplate;
    /**
     * Host name from the eureka.instance.hostname property; it tags the rows created by start and
     * limits correcting to this host's rows.
     */
    private final String hostId;

    public JobHistoryDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                             @Value("${eureka.instance.hostname}") String host) {
        this.jdbcTemplate = jdbcTemplate;
        hostId = host;
    }

    @Override
    public Long start(String jobName, String jobGroup) {
        try {
            Object[] args = {jobName, jobGroup, hostId, RUNNING.name(), now(SYSTEM_CLOCK)};
            // An insert that returns no row surfaces as IllegalStateException naming the job, not
            // as the Spring exception.
            return jdbcTemplate.queryForObject(START_QUERY, args, START_QUERY_TYPES, Long.class);
        } catch (EmptyResultDataAccessException e) {
            throw new IllegalStateException("Can't get id for job: " + jobName);
        }
    }

    @Override
    public void setDone(long id) {
        jdbcTemplate.update(DONE_QUERY, new Object[]{DONE.name(), now(SYSTEM_CLOCK), id}, DONE_QUERY_TYPES);
    }

    @Override
    public void setError(long id, String errorMessage) {
        // Overwrites status, end_date and error_msg of the row with this id.
        jdbcTemplate.update(ERROR_QUERY, new Object[]{ERROR.name(), now(SYSTEM_CLOCK), errorMessage, id}, ERROR_QUERY_TYPES);
    }

    @Override
    public void correcting() {
        // Only rows of this host still in RUNNING are changed; rows of other hosts and rows
        // already finished keep their status.
        jdbcTemplate.update(CORRECTING_QUERY, new Object[]{UNKNOWN.name(), now(SYSTEM_CLOCK), CORRECTING_ERROR_MSG, hostId, RUNNING.name()},
                CORRECTING_QUERY_TYPES);
    }
}
