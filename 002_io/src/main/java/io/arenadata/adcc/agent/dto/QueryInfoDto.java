/*
 * Holds one query's identity, submission time, database, plain and compressed text, plan, duration
 * and user, and is created through the Lombok builder because the all-args constructor is
 * package-private.
 */
package io.arenadata.adcc.agent.dto;

import ADBCC.agent.Plan;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.ByteString;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder
public class QueryInfoDto {
  private int groupId;
  private long sqlId;
  private TimeStamp submitted;
  private String database;
  private String queryText;
  private ByteString compressedQueryText;
  private Plan plan;
  private int duration;
  private String username;
}
