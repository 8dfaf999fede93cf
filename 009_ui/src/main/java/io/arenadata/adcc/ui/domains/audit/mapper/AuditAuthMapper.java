/*
 * Declares the MapStruct conversions from authentication audit entities to their UI DTOs. The
 * mapper is generated as a Spring bean with constructor injection. Generation fails if any target
 * property is left unmapped.
 */
package io.arenadata.adcc.ui.domains.audit.mapper;

import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthAdbEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthAdbDetailsUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthUIDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

@Mapper(
    componentModel = "spring",
    unmappedTargetPolicy = ReportingPolicy.ERROR,
    injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface AuditAuthMapper {

    AuditAuthUIDto toAuditAuthUIDto(AuditAuthEntity authEntity);

    /**
     * The transaction is copied only when it is non-zero. A zero leaves the DTO field unset.
     */
    @Mapping(
        source = "transaction",
        target = "transaction",
        conditionExpression = "java(authAdbEntity.getTransaction() != 0)"
    )
    AuditAuthAdbDetailsUIDto toAuditAuthAdbUIDto(AuditAuthAdbEntity authAdbEntity);

}
