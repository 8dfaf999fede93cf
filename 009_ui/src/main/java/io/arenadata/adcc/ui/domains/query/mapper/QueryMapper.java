package io.arenadata.adcc.ui.domains.query.mapper;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(
        componentModel = "spring",
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface QueryMapper {
    /**
     * One segment's spill of a query, as the collector sends it, keyed by the query label.
     */
    @Mapping(source = "label", target = "queryLabel")
    QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill spill);
}
