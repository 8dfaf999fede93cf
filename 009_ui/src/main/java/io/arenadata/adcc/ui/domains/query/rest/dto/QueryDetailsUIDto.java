/*
 * Wraps a copied QueryDetailsDto for the UI, adding a kill-permission flag and a caller-supplied
 * run time that replaces the inherited one. getPlan recomputes execution time for executing plan
 * nodes against the clock on every call, so each serialization of the same object reports a larger
 * value.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.arenadata.adcc.common.enums.dao.NodeState;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;

import java.util.Collection;
import java.util.stream.Collectors;

public class QueryDetailsUIDto extends QueryDetailsDto {

    private final boolean mayKill;

    /**
     * Hidden from JSON under its own name; the same value still reaches clients through the
     * overridden getRunTime.
     */
    @JsonIgnore
    private final long currentRunTime;

    public QueryDetailsUIDto(QueryDetailsDto dto, boolean mayKill, long currentRunTime) {
        super(dto);
        this.mayKill = mayKill;
        this.currentRunTime = currentRunTime;
    }

    @Override
    public Long getRunTime() {
        return currentRunTime;
    }

    @Override
    public Collection<PlanUIDto> getPlan() {
        // Read once so every node in one call is measured against the same instant.
        long currentTime = System.currentTimeMillis();
        return super.getPlan().stream()
                .map(plan -> {
                    // Only EXECUTING nodes with a known start get a live duration, e.g. start 1000
                    // at clock 4000 gives 3000; others pass through unchanged.
                    if (NodeState.EXECUTING.toString().equals(plan.getState()) && plan.getStartTime() != null) {
                        return plan.withExecutionTime(currentTime - plan.getStartTime());
                    }
                    return plan;
                })
                .collect(Collectors.toList());
    }

    public boolean isMayKill() {
        return mayKill;
    }

    public long getCurrentRunTime() {
        return currentRunTime;
    }
}
