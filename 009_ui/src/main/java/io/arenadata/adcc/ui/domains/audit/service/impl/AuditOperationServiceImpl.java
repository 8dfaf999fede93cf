/*
 * Serves the audit log to the UI and stores audit messages arriving from elsewhere. Listing turns
 * criteria into a predicate, queries the DAO and maps each entity to a flat UI DTO. The diff view
 * parses the JSON diff text stored on a single entity. Creation resolves an AuditObjectOperation
 * from the message's entity, operation type and application type, then persists the message under
 * the provider's id for that operation. The bean exists only when config.audit.enabled is present
 * and not false.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffExternalDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditOperationEntity;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditMessageDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationDiffUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationUIDto;
import io.arenadata.adcc.ui.domains.audit.service.AuditOperationService;

import jakarta.persistence.NoResultException;

import java.util.Collection;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
public class AuditOperationServiceImpl implements AuditOperationService {
    private static final Logger log = LoggerFactory.getLogger(AuditOperationServiceImpl.class);

    private final ObjectMapper objectMapper;
    private final AuditOperationDao auditOperationDao;
    private final AuditObjectOperationProvider objectOperationProvider;
    private final CriteriaPredicateFactory<AuditOperationCriteriaDto, AuditOperationEntity> predicateFactory;

    public AuditOperationServiceImpl(
            final ObjectMapper objectMapper,
            final AuditOperationDao auditOperationDao,
            final AuditObjectOperationProvider objectOperationProvider,
            final CriteriaPredicateFactory<AuditOperationCriteriaDto, AuditOperationEntity> predicateFactory
    ) {
        this.objectMapper = objectMapper;
        this.auditOperationDao = auditOperationDao;
        this.objectOperationProvider = objectOperationProvider;
        this.predicateFactory = predicateFactory;
    }

    @Override
    public Collection<AuditOperationUIDto> get(final AuditOperationCriteriaDto criteria) {
        // The same criteria object goes to both the predicate factory and the DAO; the result is
        // an unmodifiable list, so callers cannot add to it.
        return auditOperationDao.get(criteria, predicateFactory.create(criteria))
                .stream()
                .map(this::createAuditOperationUIDto)
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Flattens the entity's object operation into separate object type and operation type fields.
     */
    private AuditOperationUIDto createAuditOperationUIDto(final AuditOperationEntity entity) {
        return new AuditOperationUIDto(
                entity.getId(),
                entity.getObjectName(),
                entity.getObjectOperation().getObjectType(),
                entity.getObjectOperation().getOperationType(),
                entity.getOperationResult(),
                entity.getOperationTime(),
                entity.getUsername(),
                entity.getHostName(),
                entity.getXForwardedFor(),
                entity.getSession()
        );
    }

    @Override
    public Collection<AuditOperationDiffUIDto> getDiffs(final long operationId) {
        try {
            final AuditOperationEntity entity = auditOperationDao.getById(operationId);

            // The stored diffs are a JSON array. It is read into a collection of
            // AuditDiffExternalDto through a collection type built by the type factory, because a
            // plain class literal cannot carry the element type.
            final Collection<AuditDiffExternalDto> diffs = objectMapper.readValue(
                    entity.getDiffs(),
                    objectMapper.getTypeFactory().constructCollectionType(
                            Collection.class,
                            AuditDiffExternalDto.class
                    )
            );
            return diffs.stream()
                    .map(diff -> {
                        // Names that map to a known AuditOperationFields constant are shown under
                        // the constant's name; unknown names pass through unchanged instead of
                        // failing.
                        final AuditOperationFields adccName = AuditOperationFields.fromValue(diff.getName());

                        return new AuditOperationDiffUIDto(
                                adccName != null ? adccName.name() : diff.getName(),
                                diff.getOldValue(),
                                diff.getNewValue()
                        );
                    })
                    .collect(Collectors.toUnmodifiableList());
        } catch (final EmptyResultDataAccessException | NoResultException e) {
            // Either no-result exception from the lookup becomes ResourceNotFoundException;
            // because it is thrown from a catch clause, the general catch below does not catch it
            // again.
            log.error(e.getMessage(), e);
            throw new ResourceNotFoundException(
                    String.format("Audit operation with id %s not found", operationId)
            );
        } catch (final Exception e) {
            // Any other failure, such as malformed diff JSON, is logged and rethrown wrapped in
            // IllegalStateException.
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean create(final AuditMessageDto auditMessageDto) {
        // A message whose three values match no operation is rejected with
        // IllegalArgumentException before anything is written.
        final AuditObjectOperation operation = AuditObjectOperation.find(
                auditMessageDto.getEntity(),
                auditMessageDto.getOperationType(),
                auditMessageDto.getApplicationType()
        )
                .orElseThrow(() -> new IllegalArgumentException("No audit operation matched provided values."));

        final boolean created = auditOperationDao.create(
                auditMessageDto,
                objectOperationProvider.getId(operation)
        );

        // A failed insert is reported through the log and the false return value rather than
        // through an exception.
        if (!created) {
            log.error("Audit record wasn't created");
        }

        return created;
    }
}
