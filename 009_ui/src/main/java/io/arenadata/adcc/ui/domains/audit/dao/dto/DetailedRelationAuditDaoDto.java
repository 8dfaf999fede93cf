/*
 * Summary of access to one relation, as returned by RelationStatisticDao.getDetailed: access
 * counts for today, this week and this month, plus the time of the last access.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class DetailedRelationAuditDaoDto {
    private final long totalAccessedToday;
    private final long totalAccessedThisWeek;
    private final long totalAccessedThisMonth;
    /**
     * Unlike the primitive counts, this reference can be null.
     */
    private final Timestamp lastAccessAt;

    public DetailedRelationAuditDaoDto(final long totalAccessedToday,
                                       final long totalAccessedThisWeek,
                                       final long totalAccessedThisMonth,
                                       final Timestamp lastAccessAt) {
        this.totalAccessedToday = totalAccessedToday;
        this.totalAccessedThisWeek = totalAccessedThisWeek;
        this.totalAccessedThisMonth = totalAccessedThisMonth;
        this.lastAccessAt = lastAccessAt;
    }
}
