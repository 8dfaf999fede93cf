/*
 * Describes one remote service endpoint: its target, asynchronous and blocking gRPC stubs, an
 * instance id, and the moment this object was created.
 */
package io.arenadata.adcc.agent.dto;

import ADBCC.AdccServiceGrpc;

import java.time.ZonedDateTime;
import java.util.Objects;

import lombok.Getter;

public class ServerDto {
  @Getter
  private final ZonedDateTime createdAt;
  @Getter
  private final String target;
  @Getter
  private final AdccServiceGrpc.AdccServiceStub stub;
  @Getter
  private final AdccServiceGrpc.AdccServiceBlockingStub blockStub;
  @Getter
  private final String instanceId;

  public ServerDto(String target, AdccServiceGrpc.AdccServiceStub stub, AdccServiceGrpc.AdccServiceBlockingStub blockStub, String instanceId) {
    this.target = target;
    this.stub = stub;
    this.blockStub = blockStub;
    this.instanceId = instanceId;
    // The creation time is taken here rather than passed in, so each instance records its own
    // time, and it plays no part in equality.
    this.createdAt = ZonedDateTime.now();
  }

  // Servers are identified by their target only
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      ServerDto serverDto = (ServerDto) o;
      return Objects.equals(target, serverDto.target);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // This hashes only target to stay consistent with equals, so entries with the same target but
    // different stubs collapse into one in hash-based sets.
    return Objects.hash(target);
  }

  @Override
  public String toString() {
    return "ServerDto{" +
            "createdAt=" + createdAt +
            ", target='" + target + '\'' +
            '}';
  }
}
