/*
 * Serves a plain-text GET endpoint with one metric line per agent instance, giving that instance's
 * average processed messages per second. The handler takes the agent instances from the metadata
 * service and maps each one's metadata into load-ratio data. It divides processed messages by the
 * interval and joins the per-instance lines with newlines.
 */
package io.arenadata.adcc.ui.common.rest.controller;

import io.arenadata.adcc.common.dto.LoadRatioInfoDto;
import io.arenadata.adcc.common.mapper.LoadRatioInfoMapper;
import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceMetadataService;
import io.arenadata.discovery.RegistryApplicationModel;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/external-api/v1/instance-metadata", produces = MediaType.TEXT_PLAIN_VALUE)
@Tag(name = "InstanceMetadataExternal")
public class InstanceMetadataExternalControllerV1 {

    private final InstanceMetadataService instanceMetadataService;


    @GetMapping("/agent-graphite-data")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get agent metadata for graphite",
        responses = {
            @ApiResponse(
                responseCode = "200",
                description = "OK"
            )
        }
    )
    public String getAgentGraphiteData() {
        // With no agent instances the joined result is an empty string, still returned with status
        // 200.
        return instanceMetadataService.getAgentInstancesMetadata().stream()
            .map(this::getInstanceGraphiteData)
            .collect(Collectors.joining("\n"));
    }

    private String getInstanceGraphiteData(final RegistryApplicationModel.Application.Instance instance) {
        // For example, 120 processed messages over an interval of 60 give 120.0 / 60 = 2.0.
        final LoadRatioInfoDto loadRatioInfo = LoadRatioInfoMapper.getLoadRatioInfoDto(instance.getMetadataMap());
        // Messages processed per second over the last interval; 0 when the interval is not positive
        final var avgLoad = Optional.of(loadRatioInfo.getLastProcessedMessages())
            .map(count -> Optional.of(loadRatioInfo.getIntervalSec())
                                  .filter(val -> val.intValue() > 0)
                                  .map(interval -> ((double) count) / interval.intValue())
                                  .orElse(0.0d)
            ).orElse(0.0d);

        // Joining a single element returns it unchanged, so for host h1 and load 2.0 the line
        // reads avgLoadRate{area="adcc agent avg load rate/sec",id="h1",} 2.0.
        return String.join("\n",
            String.format("avgLoadRate{area=\"adcc agent avg load rate/sec\",id=\"%s\",} %s", instance.getHostName(), avgLoad)
        );
    }

    public InstanceMetadataExternalControllerV1(final InstanceMetadataService instanceMetadataService) {
        this.instanceMetadataService = instanceMetadataService;
    }

}
