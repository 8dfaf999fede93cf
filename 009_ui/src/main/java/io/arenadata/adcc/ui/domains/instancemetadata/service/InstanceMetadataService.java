/*
 * Contract for reading instance metadata from the registry: one call returns the UI view filtered
 * by the caller's authorities, the other returns raw agent instances.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.service;

import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstancesMetadataInfoUIDto;
import io.arenadata.discovery.RegistryApplicationModel;

import java.util.Collection;
import java.util.List;

public interface InstanceMetadataService {

    InstancesMetadataInfoUIDto getInstancesMetadata(List<String> authorities);

    Collection<RegistryApplicationModel.Application.Instance> getAgentInstancesMetadata();

}
