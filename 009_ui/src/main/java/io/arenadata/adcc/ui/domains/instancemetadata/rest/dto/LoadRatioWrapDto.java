/*
 * Generic pair of a collection of instances of one kind and the load ratio aggregated over them,
 * so the UI receives both in a single object. The constructor stores both references unchanged.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.common.dto.LoadRatioInfoDto;

import java.util.Collection;

public class LoadRatioWrapDto<T> {
    private final Collection<T> instances;
    private final LoadRatioInfoDto aggregatedLoadRatioInfo;

    public Collection<T> getInstances() {
        return instances;
    }

    public LoadRatioInfoDto getAggregatedLoadRatioInfo() {
        return aggregatedLoadRatioInfo;
    }

    public LoadRatioWrapDto(final Collection<T> instances, final LoadRatioInfoDto aggregatedLoadRatioInfo) {
        this.instances = instances;
        this.aggregatedLoadRatioInfo = aggregatedLoadRatioInfo;
    }
}
