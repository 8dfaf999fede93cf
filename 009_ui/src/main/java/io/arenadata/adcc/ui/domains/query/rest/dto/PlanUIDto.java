/*
 * One node of a query plan for the UI, with child nodes held as integer ids rather than nested
 * objects. Structural fields are final and set once through the builder or copied with @With.
 * Runtime figures are mutable through explicit setters, so they can be filled in after the node is
 * built. Metrics and start time are never serialized to JSON.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Builder;
import lombok.Getter;
import lombok.With;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Getter
@With
@Builder
public class PlanUIDto {

    private final Collection<Integer> children;
    private final double cost;
    private final double estimatedTuples;
    private final int id;
    private final String nodeType;
    private final String operationKeys;
    private final String relation;
    /**
     * Because it is final and initialized here, the builder cannot set it, so each instance starts
     * with its own empty map that callers fill through getMetrics().
     */
    @JsonIgnore
    private final Map<Integer, Long> metrics = new HashMap<>();

    private long progress;
    private String skew;
    private String state;
    private long tuplesCount;
    private final String schema;
    private Long executionTime;
    private Integer sliceId;
    private Integer executionTimeRatio;
    @JsonIgnore
    private Long startTime;
    /**
     * Lombok names the getter isRoot(), which pairs with the setRoot setter below.
     */
    private boolean isRoot;

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setSkew(String skew) {
        this.skew = skew;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTuplesCount(long tuplesCount) {
        this.tuplesCount = tuplesCount;
    }

    public void setExecutionTime(Long executionTime) {
        this.executionTime = executionTime;
    }

    public void setSliceId(Integer sliceId) {
        this.sliceId = sliceId;
    }

    public void setExecutionTimeRatio(Integer executionTimeRatio) {
        this.executionTimeRatio = executionTimeRatio;
    }

    /**
     * Ignoring both the field and the setter keeps startTime out of JSON in both directions.
     */
    @JsonIgnore
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }
}
