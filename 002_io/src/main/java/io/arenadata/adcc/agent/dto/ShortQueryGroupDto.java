/*
 * Aggregates repeated executions of one query into a single group record with per-user totals.
 * init seeds a group from the first QueryInfoDto by copying its fields and starting a one-run
 * statistic for its user. update then folds each later QueryInfoDto into the group.
 */
package io.arenadata.adcc.agent.dto;

import ADBCC.agent.Plan;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class ShortQueryGroupDto {
  private int groupId;
  private long sqlId;
  private TimeStamp submitted;
  private String database;
  private String queryText;
  private ByteString compressedQueryText;
  private Plan plan;
  private Map<String, Statistic> statistic;

  public static ShortQueryGroupDto init(QueryInfoDto queryInfo) {
    Map<String, ShortQueryGroupDto.Statistic> statistic = new HashMap<>();
    statistic.put(queryInfo.getUsername(),
        Statistic.builder().totalDuration(queryInfo.getDuration()).totalCount(1).build());
    return ShortQueryGroupDto.builder()
        .groupId(queryInfo.getGroupId())
        .sqlId(queryInfo.getSqlId())
        .submitted(queryInfo.getSubmitted())
        .database(queryInfo.getDatabase())
        .queryText(queryInfo.getQueryText())
        .compressedQueryText(queryInfo.getCompressedQueryText())
        .plan(queryInfo.getPlan())
        .statistic(statistic)
        .build();
  }

  public void update(QueryInfoDto queryInfo) {
    // The submission time is overwritten, so the group keeps the timestamp of whichever query was
    // passed in last, not the earliest one.
    this.setSubmitted(queryInfo.getSubmitted());
    // compute either adds to an existing user's totals in place or creates a new one-run entry;
    // for example, totals of 2 runs and 300 plus a duration of 50 become 3 runs and 350.
    this.getStatistic().compute(queryInfo.getUsername(), (username, statistic) -> {
      if (statistic != null) {
        statistic.setTotalDuration(statistic.getTotalDuration() + queryInfo.getDuration());
        statistic.setTotalCount(statistic.getTotalCount() + 1);
        return statistic;
      }
      return Statistic.builder().totalDuration(queryInfo.getDuration()).totalCount(1).build();
    });
  }

  @Data
  @Builder
  @AllArgsConstructor(access = AccessLevel.PACKAGE)
  public static class Statistic {
    private int totalCount;
    private int totalDuration;
  }
}
