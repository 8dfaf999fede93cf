/*
 * Declares the Spring-managed mapping from an AppConfigEntity to the DTO the UI receives, taking
 * the default value whenever the stored value is null; the ERROR policy makes any unmapped DTO
 * property fail the mapper build.
 */
package io.arenadata.adcc.ui.domains.appconfig.mapper;

import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ApplicationConfigUIDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring",
        uses = Utils.class,
        unmappedTargetPolicy = ReportingPolicy.ERROR,
        injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface AppConfigMapper {

    @Mapping(target = "value", source = "value", defaultExpression = "java(entity.getDefaultValue())")
    ApplicationConfigUIDto toApplicationParameterDto(AppConfigEntity entity);
}
