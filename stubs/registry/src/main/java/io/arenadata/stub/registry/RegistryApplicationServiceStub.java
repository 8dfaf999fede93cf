// Stand-in for an outside program: the registry service's gRPC RegistryApplicationService.
// It answers from what is registered in Eureka (GET {registry.eureka-url}/apps).
package io.arenadata.stub.registry;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.protobuf.Empty;
import io.arenadata.discovery.RegistryApplicationModel.Application;
import io.arenadata.discovery.RegistryApplicationModel.Applications;
import io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.Set;
import java.util.stream.Collectors;

import org.lognet.springboot.grpc.GRpcService;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

@GRpcService
public class RegistryApplicationServiceStub extends RegistryApplicationServiceGrpc.RegistryApplicationServiceImplBase {

    private final RestClient eureka;

    public RegistryApplicationServiceStub(@Value("${registry.eureka-url}") String eurekaUrl) {
        this.eureka = RestClient.create(eurekaUrl);
    }

    @Override
    public void healthCheck(Empty request, StreamObserver<Empty> responseObserver) {
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }

    /**
     * Applications whose name is in appNames (Eureka keeps names upper case); all of them when
     * appNames is empty.
     */
    @Override
    public void getApplications(ApplicationsRequest request, StreamObserver<Applications> responseObserver) {
        JsonNode apps;
        try {
            apps = eureka.get().uri("/apps").accept(MediaType.APPLICATION_JSON).retrieve().body(JsonNode.class);
        } catch (RestClientException e) {
            responseObserver.onError(Status.UNAVAILABLE.withDescription(e.getMessage()).asRuntimeException());
            return;
        }
        Set<String> names = request.getAppNamesList().stream().map(String::toUpperCase).collect(Collectors.toSet());
        Applications.Builder result = Applications.newBuilder();
        for (JsonNode app : apps.path("applications").path("application")) {
            String name = app.path("name").asText();
            if (!names.isEmpty() && !names.contains(name.toUpperCase())) {
                continue;
            }
            Application.Builder application = Application.newBuilder().setName(name);
            for (JsonNode instance : app.path("instance")) {
                Application.Instance.Builder item = Application.Instance.newBuilder()
                        .setInstanceId(instance.path("instanceId").asText())
                        .setAppName(instance.path("app").asText())
                        .setHostName(instance.path("hostName").asText())
                        .setStatus(instance.path("status").asText())
                        .setServiceUpTimestamp(instance.path("leaseInfo").path("serviceUpTimestamp").asLong());
                // "@class" is Eureka's type marker of an empty map, not a metadata entry
                instance.path("metadata").properties().forEach(entry -> {
                    if (!entry.getKey().equals("@class")) {
                        item.putMetadata(entry.getKey(), entry.getValue().asText());
                    }
                });
                application.addInstances(item);
            }
            result.addApplications(application);
        }
        responseObserver.onNext(result.build());
        responseObserver.onCompleted();
    }
}
