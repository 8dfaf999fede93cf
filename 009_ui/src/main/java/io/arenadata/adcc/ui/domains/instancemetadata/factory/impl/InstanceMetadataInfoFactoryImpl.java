/*
 * Turns the registry's application list into one response. create groups every instance under the
 * upper-cased application name, then builds each section with the generic map helper and a
 * per-kind lambda. base supplies the fields all kinds share, while metadata, port and adbVersions
 * read single values from the instance's metadata map. The agent, server and scheduler lists are
 * built first because they are reused for the summed load ratios and export counter.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.factory.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.common.dto.ExportCounterDto;
import io.arenadata.adcc.common.dto.LoadRatioInfoDto;
import io.arenadata.adcc.common.mapper.ExportCounterMapper;
import io.arenadata.adcc.common.mapper.LoadRatioInfoMapper;
import io.arenadata.adcc.common.model.ApplicationNames;
import io.arenadata.adcc.ui.common.adb.service.dto.AdbClusterInfoDto;
import io.arenadata.adcc.ui.domains.instancemetadata.factory.InstanceMetadataInfoFactory;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.AdbmAgentInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.AdbmCoreMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.AgentInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstancesMetadataInfoUIDto;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.LoadRatioWrapDto;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.PxfServiceInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.SchedulerInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.ServerInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.UIServerInstanceMetadataInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.enums.AdbmInstanceMetadataType;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.enums.InstanceStatus;
import io.arenadata.discovery.RegistryApplicationModel;
import io.arenadata.grpc.components.InstanceMetadataType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Sorts the registry's instances by application and reads each kind's details from the metadata
 * the instance published. Agents and servers also get one load ratio summed over the group,
 * schedulers one summed export counter.
 */
@Component
public class InstanceMetadataInfoFactoryImpl implements InstanceMetadataInfoFactory {
    /**
     * Used only to warn about cluster versions that cannot be read.
     */
    private static final Logger log = LoggerFactory.getLogger(InstanceMetadataInfoFactoryImpl.class);

    /**
     * Metadata key of a PXF service's metrics endpoint.
     */
    private static final String METRICS_ENDPOINT = "metrics-endpoint";

    /**
     * Injected; it parses the cluster-version JSON in adbVersions, which is why that helper alone
     * is not static.
     */
    private final ObjectMapper objectMapper;

    /**
     * Sole constructor, so Spring injects the ObjectMapper bean through it.
     */
    public InstanceMetadataInfoFactoryImpl(final ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public InstancesMetadataInfoUIDto create(final List<RegistryApplicationModel.Application> applications) {
        // Upper-casing the key makes names that differ only in case share a group, and flatMapping
        // merges the instances of all such applications into one list. Example: applications named
        // x and X, with two and one instances, give one key X with three instances. map
        // upper-cases its lookup name the same way.
        final Map<String, List<RegistryApplicationModel.Application.Instance>> instances = applications.stream()
                .collect(Collectors.groupingBy(
                        application -> application.getName().toUpperCase(),
                        Collectors.flatMapping(application -> application.getInstancesList().stream(), Collectors.toList())));

        // Kept in a variable rather than built inline because the list is both shown and reduced
        // into the group's load ratio below; servers and schedulers are kept for the same reason.
        final List<AgentInstanceMetadataInfo> agents = map(instances, ApplicationNames.ADCC_AGENT, instance ->
                new AgentInstanceMetadataInfo(base(instance), metadata(instance, InstanceMetadataType.CLUSTER.getValue()),
                        LoadRatioInfoMapper.getLoadRatioInfoDto(instance.getMetadataMap())));
        final List<ServerInstanceMetadataInfo> servers = map(instances, ApplicationNames.ADCC_SERVER, instance ->
                new ServerInstanceMetadataInfo(base(instance), port(instance, InstanceMetadataType.GRPC_PORT.getValue()),
                        port(instance, AdbmInstanceMetadataType.HTTP_PORT.getValue()),
                        LoadRatioInfoMapper.getLoadRatioInfoDto(instance.getMetadataMap()),
                        metadata(instance, InstanceMetadataType.SERVER_ROLES.getValue())));
        final List<SchedulerInstanceMetadataInfo> schedulers = map(instances, ApplicationNames.ADCC_SCHEDULER, instance ->
                new SchedulerInstanceMetadataInfo(base(instance), port(instance, InstanceMetadataType.GRPC_PORT.getValue()),
                        port(instance, AdbmInstanceMetadataType.HTTP_PORT.getValue()),
                        ExportCounterMapper.getExportCounterDto(instance.getMetadataMap())));

        // The arguments follow the InstancesMetadataInfoUIDto constructor order: agents with their
        // summed ratio, ADBM agents, ADBM servers, servers with their summed ratio, UI servers,
        // schedulers, PXF services, then the schedulers' summed export counter. An ADBM server is
        // UP only when its status equals the name UP; any other status, null included, is DOWN.
        // The export counter reduction starts from ExportCounterDto.DEFAULT, which is also the
        // result when there are no schedulers.
        return new InstancesMetadataInfoUIDto(
                new LoadRatioWrapDto<>(agents, sum(agents.stream().map(AgentInstanceMetadataInfo::getLoadRatioInfo).toList())),
                map(instances, ApplicationNames.ADBM_AGENT, instance ->
                        new AdbmAgentInstanceMetadataInfo(base(instance),
                                metadata(instance, AdbmInstanceMetadataType.ADB_CLUSTER_NAME.getValue()),
                                metadata(instance, AdbmInstanceMetadataType.ADB_SEGMENT_ID.getValue()),
                                metadata(instance, AdbmInstanceMetadataType.ADB_STATUS.getValue()))),
                map(instances, ApplicationNames.ADBM_SERVER, instance ->
                        new AdbmCoreMetadataInfo(instance.getHostName(), instance.getServiceUpTimestamp(),
                                metadata(instance, AdbmInstanceMetadataType.VERSION.getValue()),
                                InstanceStatus.UP.name().equals(instance.getStatus()) ? InstanceStatus.UP : InstanceStatus.DOWN)),
                new LoadRatioWrapDto<>(servers, sum(servers.stream().map(ServerInstanceMetadataInfo::getLoadRatioInfo).toList())),
                map(instances, ApplicationNames.ADCC_UI, instance ->
                        new UIServerInstanceMetadataInfo(base(instance), port(instance, InstanceMetadataType.GRPC_PORT.getValue()),
                                port(instance, AdbmInstanceMetadataType.HTTP_PORT.getValue()), adbVersions(instance))),
                schedulers,
                map(instances, ApplicationNames.PXF_SERVICE, instance ->
                        new PxfServiceInstanceMetadataInfo(base(instance), metadata(instance, InstanceMetadataType.CLUSTER.getValue()),
                                metadata(instance, METRICS_ENDPOINT))),
                schedulers.stream()
                        .map(SchedulerInstanceMetadataInfo::getExportCounterDto)
                        .reduce(ExportCounterDto.DEFAULT, ExportCounterDto::sum));
    }

    /**
     * Looks a group up under the upper-cased application value, matching the keys built in create.
     * An application the registry did not return gives an empty list rather than null.
     */
    private static <T> List<T> map(final Map<String, List<RegistryApplicationModel.Application.Instance>> instances,
                                   final ApplicationNames application,
                                   final Function<RegistryApplicationModel.Application.Instance, T> mapper) {
        return instances.getOrDefault(application.getValue().toUpperCase(), List.of()).stream()
                .map(mapper)
                .toList();
    }

    /**
     * The name falls back to the application name when the instance publishes none.
     */
    private static InstanceMetadataInfo base(final RegistryApplicationModel.Application.Instance instance) {
        // Version is null when the instance publishes none; id, host, status and up timestamp come
        // straight from the registry record.
        return new InstanceMetadataInfo(
                instance.getInstanceId(),
                Optional.ofNullable(metadata(instance, InstanceMetadataType.NAME.getValue())).orElse(instance.getAppName()),
                instance.getHostName(),
                metadata(instance, InstanceMetadataType.VERSION.getValue()),
                instance.getStatus(),
                instance.getServiceUpTimestamp());
    }

    /**
     * Null for a key the instance did not publish. port, adbVersions and the name fallback in base
     * test for that null; other callers pass it on into the dto.
     */
    private static String metadata(final RegistryApplicationModel.Application.Instance instance, final String key) {
        return instance.getMetadataMap().get(key);
    }

    /**
     * Null when the instance publishes no port or one that is not a number.
     */
    private static Integer port(final RegistryApplicationModel.Application.Instance instance, final String key) {
        try {
            // Whitespace is trimmed before parsing, so " 8080 " gives 8080; text such as "80a"
            // makes Integer.valueOf throw, which the catch turns into null.
            return Optional.ofNullable(metadata(instance, key)).map(String::trim).map(Integer::valueOf).orElse(null);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The cluster versions a UI server publishes as JSON; empty when there are none or they cannot
     * be read.
     */
    private List<AdbClusterInfoDto> adbVersions(final RegistryApplicationModel.Application.Instance instance) {
        // A missing key returns the empty list without calling the mapper. A value that fails to
        // parse is logged with the instance id, so one bad instance does not fail the whole
        // response.
        return Optional.ofNullable(metadata(instance, InstanceMetadataType.ADB_VERSION.getValue()))
                .map(json -> {
                    try {
                        // The anonymous TypeReference subclass keeps the generic element type, so
                        // Jackson builds AdbClusterInfoDto elements rather than plain maps.
                        return objectMapper.readValue(json, new TypeReference<List<AdbClusterInfoDto>>() {
                        });
                    } catch (Exception e) {
                        log.warn("Cannot read cluster versions of {}: {}", instance.getInstanceId(), e.getMessage());
                        // Typed explicitly so both branches of the lambda return
                        // List<AdbClusterInfoDto>.
                        return List.<AdbClusterInfoDto>of();
                    }
                })
                .orElse(List.of());
    }

    /**
     * Counts and details are added up, the latest lastAt and the longest interval are kept.
     */
    private static LoadRatioInfoDto sum(final Collection<LoadRatioInfoDto> infos) {
        // Each field is computed over the whole collection in its own pass. Example: requests 10
        // and 5 give 15; lastAt 100 and null give 100, and two nulls give null; intervalSec 30 and
        // 60 give 60. An empty collection gives zero sums, a null lastAt, empty detail maps and an
        // interval of 0.
        return new LoadRatioInfoDto(
                infos.stream().mapToLong(LoadRatioInfoDto::getRequests).sum(),
                infos.stream().mapToLong(LoadRatioInfoDto::getLastProcessedMessages).sum(),
                infos.stream().map(LoadRatioInfoDto::getLastAt).filter(Objects::nonNull).max(Long::compare).orElse(null),
                sumDetails(infos, LoadRatioInfoDto::getRequestsDetails),
                sumDetails(infos, LoadRatioInfoDto::getResponsesDetails),
                sumDetails(infos, LoadRatioInfoDto::getFailedDetails),
                infos.stream().map(LoadRatioInfoDto::getIntervalSec).filter(Objects::nonNull).max(Integer::compare).orElse(0));
    }

    private static Map<String, Long> sumDetails(final Collection<LoadRatioInfoDto> infos,
                                                final Function<LoadRatioInfoDto, Map<String, Long>> details) {
        // Counts under the same detail name are added with merge. Example: {a=2} and {a=3, b=1}
        // give {a=5, b=1}, and no infos give an empty map. The result is a new mutable map, not
        // one of the inputs.
        final Map<String, Long> result = new HashMap<>();
        infos.forEach(info -> details.apply(info).forEach((name, count) -> result.merge(name, count, Long::sum)));
        return result;
    }
}
