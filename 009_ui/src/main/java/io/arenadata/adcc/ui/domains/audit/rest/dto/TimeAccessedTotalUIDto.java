/*
 * Holds three access totals, for today, this week and this month.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TimeAccessedTotalUIDto {

    /**
     * The value of the current day.
     */
    private final long toDay;

    private final long thisWeek;

    private final long thisMonth;
}
