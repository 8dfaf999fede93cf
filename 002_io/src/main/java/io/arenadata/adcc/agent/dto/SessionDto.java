/*
 * An immutable pair of a start value and a label, whose toString prints them under the name
 * QuerySessionKey.
 */
package io.arenadata.adcc.agent.dto;

import lombok.Getter;

@Getter
public class SessionDto {
  private final long start;
  private final String label;

  public SessionDto(long start, String label) {
    this.start = start;
    this.label = label;
  }

  @Override
  public String toString() {
    return "QuerySessionKey{" +
        "start=" + start +
        ", label='" + label + '\'' +
        '}';
  }
}
