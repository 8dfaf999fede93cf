/*
 * Serves authentication audit records. Writes go straight to the DAO. Reads turn the request
 * criteria into a query predicate, fetch matching entities through the DAO and map each one into a
 * UI object. The three collaborators arrive through the constructor and are the only state; the
 * mapper and the predicate factory are used only on the read paths.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.audit.dao.AuditAuthDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditAuthDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;
import io.arenadata.adcc.ui.domains.audit.mapper.AuditAuthMapper;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthAdbDetailsUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthUIDto;
import io.arenadata.adcc.ui.domains.audit.service.AuditAuthService;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AuditAuthServiceImpl implements AuditAuthService {
    private final AuditAuthDao auditAuthDao;
    private final AuditAuthMapper auditAuthMapper;
    private final CriteriaPredicateFactory<AuditAuthCriteriaDto, AuditAuthEntity> authEntityCriteriaPredicateFactory;

    @Override
    public void create(final AuditAuthDto dto) {
        auditAuthDao.create(dto);
    }

    @Override
    public Collection<AuditAuthUIDto> get(final AuditAuthCriteriaDto criteriaDto) {
        PredicateProvider<AuditAuthEntity> auditAuthEntityPredicateProvider =
                authEntityCriteriaPredicateFactory.create(criteriaDto);

        var auths = auditAuthDao.getAuths(criteriaDto, auditAuthEntityPredicateProvider);

        return auths.stream()
                .map(auditAuthMapper::toAuditAuthUIDto)
                .collect(Collectors.toList());
    }

    @Override
    public AuditAuthAdbDetailsUIDto getAuthAdbDetails(final int id) {
        return auditAuthDao
                .getAuthAdbDetails(id)
                .map(auditAuthMapper::toAuditAuthAdbUIDto)
                .orElseThrow(() -> new ResourceNotFoundException(String.format(
                        "Authentication with id = %d not found",
                        id
                )));
    }

    public AuditAuthServiceImpl(final AuditAuthDao auditAuthDao,
                                final AuditAuthMapper auditAuthMapper,
                                final CriteriaPredicateFactory<AuditAuthCriteriaDto, AuditAuthEntity> authEntityCriteriaPredicateFactory) {
        this.auditAuthDao = auditAuthDao;
        this.auditAuthMapper = auditAuthMapper;
        this.authEntityCriteriaPredicateFactory = authEntityCriteriaPredicateFactory;
    }
}
