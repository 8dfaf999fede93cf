/*
 * Summarises a query group as an average duration plus a total count per user, built through the
 * all-arguments constructors.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class ShortQueryGroupStatisticDto {
    private final double durationAvg;
    private final List<UserStatistic> userStatistic;

    @Data
    @AllArgsConstructor
    public static class UserStatistic {
        private final String username;
        private final int totalCount;
    }
}
