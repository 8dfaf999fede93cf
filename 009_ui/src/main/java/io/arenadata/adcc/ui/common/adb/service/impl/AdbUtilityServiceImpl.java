/*
 * Pushes GUC settings to a cluster through the gRPC utility component that the agent provider
 * gives for its id. Each writeGuc call gets a new blocking stub, sends one gucWrite per setting
 * and then calls adbReload. It shuts the stub's channel down whether the calls succeed or fail.
 * Any failure is logged and rethrown as SetClusterGucCommandException.
 */
package io.arenadata.adcc.ui.common.adb.service.impl;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.common.adb.service.AdbUtilityService;
import io.arenadata.adcc.ui.common.exception.SetClusterGucCommandException;
import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.grpc.components.AgentProvider;
import io.grpc.ManagedChannel;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class AdbUtilityServiceImpl implements AdbUtilityService {
    private final GrpcStubFactory<AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub> grpcStubFactory;
    private final AgentProvider agentProvider;

    @Override
    public void writeGuc(ClusterDto cluster, String name, String value) {
        // The stub is obtained outside the try block. If no stub exists, the IllegalStateException
        // escapes unwrapped and there is no channel to shut down.
        val stub = getStub(cluster);
        try {
            write(stub, name, value);
            stub.adbReload(Empty.getDefaultInstance());
            ((ManagedChannel) stub.getChannel()).shutdownNow();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ((ManagedChannel) stub.getChannel()).shutdownNow();
            // The original exception is only logged here. The thrown exception keeps its message
            // but not its cause.
            throw new SetClusterGucCommandException(e.getMessage());
        }
    }

    @Override
    public void writeGuc(ClusterDto cluster, Map<String, String> gucs) {
        val stub = getStub(cluster);
        try {
            // Writes are sent in the map's iteration order. The first failing write stops the rest
            // and skips the reload, but settings already written stay written. An empty map still
            // triggers a reload.
            gucs.forEach((key, value) -> write(stub, key, value));
            stub.adbReload(Empty.getDefaultInstance());
            ((ManagedChannel) stub.getChannel()).shutdownNow();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ((ManagedChannel) stub.getChannel()).shutdownNow();
            throw new SetClusterGucCommandException(e.getMessage());
        }
    }

    private static void write(final AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub stub,
                              final String name,
                              final String value) {
        stub.gucWrite(AdbUtilityServiceModel.GUCWriteRequest.newBuilder()
                .setName(name)
                .setValue(value)
                .build());
    }

    private AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub getStub(ClusterDto cluster) {
        // The utility component for the cluster id is looked up through the agent provider. An
        // empty result from the factory becomes an IllegalStateException naming the cluster.
        return grpcStubFactory.get(agentProvider.getUtilityComponent(cluster.getId()))
                .orElseThrow(() -> new IllegalStateException(String.format("Adb utility service for cluster %s doesn’t exist", cluster.getName())));
    }
}
