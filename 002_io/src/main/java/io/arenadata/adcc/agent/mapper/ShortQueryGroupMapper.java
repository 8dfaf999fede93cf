/*
 * Builds the protobuf ShortQueryGroup message from a ShortQueryGroupDto. It copies the group
 * fields, stamps the given cluster number, and adds one statistic per username with that user's
 * count and integer average duration.
 */
package io.arenadata.adcc.agent.mapper;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

import org.springframework.stereotype.Component;

@Component
public class ShortQueryGroupMapper {

    /**
     * Generated protobuf setters reject null, so a null string field in input makes this throw
     * NullPointerException.
     */
    public AdccServiceModel.ShortQueryGroup toShortQueryGroupProto(ShortQueryGroupDto input, int cluster) {
        AdccServiceModel.ShortQueryGroup.Builder shortQueryGroupBuilder = AdccServiceModel.ShortQueryGroup.newBuilder()
                .setGroupId(input.getGroupId())
                .setSqlId(input.getSqlId())
                .setSubmitted(input.getSubmitted())
                .setDatabase(input.getDatabase())
                .setQueryText(input.getQueryText())
                .setCompressedQueryText(input.getCompressedQueryText())
                .setPlan(input.getPlan())
                .setCluster(cluster);

        // One ShortQueryStatistic is added per map entry, in the map's iteration order.
        input.getStatistic().forEach((username, stat) -> {
            int count = stat.getTotalCount();
            int totalDuration = stat.getTotalDuration();
            // Integer division truncates, so total 1000 over count 3 gives 333. A zero count
            // yields 0 and avoids ArithmeticException.
            int avgDuration = (count == 0) ? 0 : totalDuration / count;

            AdccServiceModel.ShortQueryGroup.ShortQueryStatistic statistic = AdccServiceModel.ShortQueryGroup.ShortQueryStatistic.newBuilder()
                    .setUsername(username)
                    .setTotalCount(count)
                    .setDurationAvg(avgDuration)
                    .build();

            shortQueryGroupBuilder.addStatistic(statistic);
        });

        return shortQueryGroupBuilder.build();
    }
}
