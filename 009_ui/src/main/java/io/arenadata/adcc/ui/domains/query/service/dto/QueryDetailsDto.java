/*
 * Extends the base query DTO with the detail view's plan, plan text, error, progress and backend
 * identifiers. The cache service mutates these fields in place through the setters as update
 * batches arrive. The copy constructor copies references, so the plan collection and error object
 * stay shared with the source.
 */
package io.arenadata.adcc.ui.domains.query.service.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.PlanUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryErrorUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryUIDto;

import java.util.Collection;

public class QueryDetailsDto extends QueryUIDto {
    /**
     * Null until the cache service computes it from plan costs; it is set to 1 once the query has
     * a finish time.
     */
    private Double overallProgress;
    /**
     * May be null until the first nodes arrive; the cache service appends to it, so it must be a
     * mutable collection.
     */
    private Collection<PlanUIDto> plan;
    private String planText;
    private QueryErrorUIDto error;
    /**
     * While false, plan text carried by updates may replace planText; once true, the text is kept.
     */
    private boolean analyzed;
    private int backendId;
    private int lxId;
    private int tmId;
    /**
     * Not a constructor argument: the public constructor copies it from the base DTO's session id.
     */
    private int ssid;
    private int ccnt;

    /**
     * Base query fields come from the superclass copy constructor; ssid is taken from
     * dto.getSessionId().
     */
    public QueryDetailsDto(QueryUIDto dto,
                           Double overallProgress,
                           Collection<PlanUIDto> plan,
                           String planText,
                           QueryErrorUIDto error,
                           boolean analyzed,
                           int backendId,
                           int lxId,
                           int tmId,
                           int ccnt) {
        super(dto);
        this.overallProgress = overallProgress;
        this.plan = plan;
        this.planText = planText;
        this.error = error;
        this.analyzed = analyzed;
        this.backendId = backendId;
        this.lxId = lxId;
        this.tmId = tmId;
        this.ssid = dto.getSessionId();
        this.ccnt = ccnt;
    }

    /**
     * Field-by-field copy; plan and error are the same objects as in detailsDto, so changing one
     * copy's plan list changes the other.
     */
    protected QueryDetailsDto(QueryDetailsDto detailsDto) {
        super(detailsDto);
        this.overallProgress = detailsDto.getOverallProgress();
        this.plan = detailsDto.getPlan();
        this.planText = detailsDto.getPlanText();
        this.error = detailsDto.getError();
        this.analyzed = detailsDto.isAnalyzed();
        this.backendId = detailsDto.getBackendId();
        this.lxId = detailsDto.getLxId();
        this.tmId = detailsDto.getTmId();
        this.ssid = detailsDto.getSsid();
        this.ccnt = detailsDto.getCcnt();
    }

    public void setOverallProgress(final Double overallProgress) {
        this.overallProgress = overallProgress;
    }

    public void setPlan(final Collection<PlanUIDto> plan) {
        this.plan = plan;
    }

    public void setPlanText(final String planText) {
        this.planText = planText;
    }

    public void setError(final QueryErrorUIDto error) {
        this.error = error;
    }

    public void setAnalyzed(final boolean analyzed) {
        this.analyzed = analyzed;
    }

    public void setBackendId(final int backendId) {
        this.backendId = backendId;
    }

    public void setLxId(final int lxId) {
        this.lxId = lxId;
    }

    public void setTmId(final int tmId) {
        this.tmId = tmId;
    }

    public void setSsid(final int ssid) {
        this.ssid = ssid;
    }

    public void setCcnt(final int ccnt) {
        this.ccnt = ccnt;
    }

    public Double getOverallProgress() {
        return overallProgress;
    }

    public Collection<PlanUIDto> getPlan() {
        return plan;
    }

    public String getPlanText() {
        return planText;
    }

    public QueryErrorUIDto getError() {
        return error;
    }

    public boolean isAnalyzed() {
        return analyzed;
    }

    public int getBackendId() {
        return backendId;
    }

    public int getLxId() {
        return lxId;
    }

    public int getTmId() {
        return tmId;
    }

    public int getSsid() {
        return ssid;
    }

    public int getCcnt() {
        return ccnt;
    }
}
