/*
 * Answers registry queries over gRPC by picking one of four prebuilt application-name requests and
 * sending it through the shared registry client. The reply is either turned into the UI metadata
 * DTO by the factory or flattened into agent instances. The requests are static constants built
 * once at class load from the ApplicationNames enum, so every call reuses the same request
 * objects. When the client yields no result, both methods throw IllegalStateException rather than
 * returning empty data.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.service.impl;

import io.arenadata.adcc.common.model.ApplicationNames;
import io.arenadata.adcc.ui.common.grpc.service.GrpcRegistryService;
import io.arenadata.adcc.ui.domains.instancemetadata.factory.InstanceMetadataInfoFactory;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstancesMetadataInfoUIDto;
import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceMetadataService;
import io.arenadata.discovery.RegistryApplicationModel;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

@Service
public class InstanceMetadataServiceImpl implements InstanceMetadataService {

    /**
     * Case-sensitive substring that splits application names into the ADBM group and the rest.
     */
    public static final String ADBM = "ADBM";
    private static final RegistryApplicationModel.ApplicationsRequest AGENT_REQUEST =
        RegistryApplicationModel.ApplicationsRequest.newBuilder()
        .addAppNames(ApplicationNames.ADCC_AGENT.getValue())
        .build();
    /**
     * Asks for every application name in the enum; the names pass through a set, so duplicate
     * values collapse into one entry.
     */
    private static final RegistryApplicationModel.ApplicationsRequest ALL_INSTANCES_REQUEST =
        RegistryApplicationModel.ApplicationsRequest.newBuilder()
        .addAllAppNames(Arrays.stream(ApplicationNames.values())
            .map(ApplicationNames::getValue)
            .collect(Collectors.toUnmodifiableSet()))
        .build();
    /**
     * Only names containing ADBM; together with ADCC_INSTANCES_REQUEST it splits
     * ALL_INSTANCES_REQUEST in two, since each name either contains the marker or does not.
     */
    private static final RegistryApplicationModel.ApplicationsRequest ADBM_INSTANCES_REQUEST =
        RegistryApplicationModel.ApplicationsRequest.newBuilder()
        .addAllAppNames(Arrays.stream(ApplicationNames.values())
            .map(ApplicationNames::getValue)
            .filter(value -> value.contains(ADBM))
            .collect(Collectors.toUnmodifiableSet()))
        .build();
    /**
     * Every name without the ADBM substring.
     */
    private static final RegistryApplicationModel.ApplicationsRequest ADCC_INSTANCES_REQUEST =
        RegistryApplicationModel.ApplicationsRequest.newBuilder()
        .addAllAppNames(Arrays.stream(ApplicationNames.values())
            .map(ApplicationNames::getValue)
            .filter(value -> !value.contains(ADBM))
            .collect(Collectors.toUnmodifiableSet()))
        .build();

    private final InstanceMetadataInfoFactory metadataInfoFactory;
    private final GrpcRegistryService<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> grpcService;

    @Autowired
    public InstanceMetadataServiceImpl(final InstanceMetadataInfoFactory metadataInfoFactory,
                                       final GrpcRegistryService<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub>
                                               grpcService) {

        this.metadataInfoFactory = metadataInfoFactory;
        this.grpcService = grpcService;
    }

    @Override
    public InstancesMetadataInfoUIDto getInstancesMetadata(List<String> authorities) {
        RegistryApplicationModel.ApplicationsRequest request;
        // The combined check must come first, or a caller holding both roles would match the
        // ADBM-only branch and lose the other applications; matching is exact string equality.
        // Example: [ROLE_VIEW_INFORMATION_PAGE] fails the first two tests and gets
        // ADCC_INSTANCES_REQUEST.
        if (authorities.contains("ROLE_VIEW_INFORMATION_PAGE_ADBM") &&
                authorities.contains("ROLE_VIEW_INFORMATION_PAGE")) {
            request = ALL_INSTANCES_REQUEST;
        } else if (authorities.contains("ROLE_VIEW_INFORMATION_PAGE_ADBM")) {
            request = ADBM_INSTANCES_REQUEST;
        } else if (authorities.contains("ROLE_VIEW_INFORMATION_PAGE")) {
            request = ADCC_INSTANCES_REQUEST;
        } else {
            // Neither role is present, which includes an empty list, so no registry call is made.
            throw new AccessDeniedException("Access Denied");
        }
        // An empty result from execute becomes IllegalStateException; otherwise the factory builds
        // the DTO from all returned applications.
        return grpcService.execute(stub -> stub.getApplications(request))
                .map(applications -> metadataInfoFactory.create(applications.getApplicationsList()))
                .orElseThrow(() -> new IllegalStateException("Registry services are unavailable"));
    }

    @Override
    public Collection<RegistryApplicationModel.Application.Instance> getAgentInstancesMetadata() {
        // Instances of all returned agent applications are merged into one unmodifiable set, so
        // equal instances appear once and order is not kept.
        return grpcService.execute(stub -> stub.getApplications(AGENT_REQUEST))
                .map(applications -> applications.getApplicationsList().stream()
                        .flatMap(application -> application.getInstancesList().stream())
                        .collect(Collectors.toUnmodifiableSet()))
                .orElseThrow(() -> new IllegalStateException("Registry services are unavailable"));
    }
}
