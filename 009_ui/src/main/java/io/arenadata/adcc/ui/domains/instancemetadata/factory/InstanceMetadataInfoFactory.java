/*
 * Single-method contract that keeps the registry lookup apart from the shaping of its answer;
 * InstanceMetadataInfoFactoryImpl implements it.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.factory;

import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstancesMetadataInfoUIDto;
import io.arenadata.discovery.RegistryApplicationModel;

import java.util.List;

/**
 * Builds the /api/instance/info body from the applications the registry returned.
 */
public interface InstanceMetadataInfoFactory {

    InstancesMetadataInfoUIDto create(List<RegistryApplicationModel.Application> applications);
}
