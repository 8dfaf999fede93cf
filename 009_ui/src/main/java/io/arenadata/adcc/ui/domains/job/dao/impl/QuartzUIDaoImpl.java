/*
 * Queries Quartz tables directly with native SQL. getTriggers builds a filtered, ordered, paged
 * query over qrtz_triggers and maps each tuple by column position into QuartzTriggerDaoDto.
 * getJobNames reads qrtz_job_details and returns distinct names.
 */
package io.arenadata.adcc.ui.domains.job.dao.impl;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.ui.domains.job.dao.QuartzUIDao;
import io.arenadata.adcc.ui.domains.job.dao.dto.QuartzTriggerDaoDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringCriteriaDto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class QuartzUIDaoImpl implements QuartzUIDao {

    private final EntityManager entityManager;

    /**
     * SELECT * makes tuple indices follow the table's column order, which the positional mapping
     * in getTriggers depends on.
     */
    private static final String JOBS_QUERY = "SELECT * FROM quartz.qrtz_triggers";
    private static final String ORDER_FIELD = "job_name";
    /**
     * Only triggers in these states are returned; any other state value is filtered out.
     */
    private static final List<String> ACTIVE_TRIGGER_STATES = List.of("WAITING", "ACQUIRED", "BLOCKED", "EXECUTING", "ERROR");


    public QuartzUIDaoImpl(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<QuartzTriggerDaoDto> getTriggers(JobMonitoringCriteriaDto criteriaDto) {
        // getResultList returns a raw list, hence the unchecked suppression.
        Collection<Tuple> tuples = getJobsQuery(criteriaDto).getResultList();

        // Index n goes to the nth constructor parameter; a column added or reordered in the table
        // shifts every later field.
        return tuples.stream().map(tuple -> new QuartzTriggerDaoDto(
                tuple.get(0, String.class),
                tuple.get(1, String.class),
                tuple.get(2, String.class),
                tuple.get(3, String.class),
                tuple.get(4, String.class),
                tuple.get(5, Long.class),
                tuple.get(6, Long.class),
                tuple.get(7, Integer.class),
                tuple.get(8, String.class),
                tuple.get(9, String.class),
                tuple.get(10, Long.class),
                tuple.get(11, Long.class),
                tuple.get(12, String.class),
                tuple.get(13, Short.class),
                tuple.get(14, byte[].class),
                tuple.get(15, String.class)
        )).toList();


    }

    @Override
    public Collection<String> getJobNames() {
        Collection<Tuple> tuples = entityManager.createNativeQuery("select job_name from quartz.qrtz_job_details", Tuple.class)
                .getResultList();

        // Collecting to an unmodifiable set drops duplicate names and gives no order.
        return tuples.stream().map(tuple -> tuple.get(0, String.class)).collect(Collectors.toUnmodifiableSet());
    }


    /**
     * Builds the SQL text and its named parameters together. The state filter is always added, so
     * the WHERE clause is never empty. With job name "etl" the text becomes "SELECT * FROM
     * quartz.qrtz_triggers WHERE trigger_state IN :triggerStates AND job_name ILIKE :jobName ORDER
     * BY job_name".
     */
    private Query getJobsQuery(JobMonitoringCriteriaDto criteriaDto) {
        StringBuilder query = new StringBuilder(JOBS_QUERY);
        Collection<String> conditions = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        conditions.add("trigger_state IN :triggerStates");
        params.put("triggerStates", ACTIVE_TRIGGER_STATES);
        Optional.ofNullable(criteriaDto.getJobName()).ifPresent(jobName -> {
            conditions.add("job_name ILIKE :jobName");
            // The user's name is bound as a parameter after SqlLikePatternUtil turns it into a
            // LIKE pattern, never spliced into the SQL text.
            params.put("jobName", SqlLikePatternUtil.toLikePattern(jobName, SqlLikePatternUtil.Options.KEEP_CASE));
        });
        query.append(" WHERE ").append(String.join(" AND ", conditions));
        query.append(" ORDER BY ").append(ORDER_FIELD);

        Query nativeQuery = entityManager.createNativeQuery(query.toString(), Tuple.class);
        // Binds every collected parameter, so each placeholder added above gets its value.
        params.forEach(nativeQuery::setParameter);

        // Offset and limit are applied after the job_name ordering.
        nativeQuery.setFirstResult(criteriaDto.getOffset());
        nativeQuery.setMaxResults(criteriaDto.getLimit());

        return nativeQuery;
    }


}
