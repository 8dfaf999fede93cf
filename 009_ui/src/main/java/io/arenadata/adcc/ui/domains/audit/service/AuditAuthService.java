/*
 * Declares the authentication audit contract: record one auth event, list events matching
 * criteria, and fetch the database details of a single event by its integer id.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditAuthDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthAdbDetailsUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthUIDto;

import java.util.Collection;

public interface AuditAuthService {

    void create(AuditAuthDto authDto);

    Collection<AuditAuthUIDto> get(AuditAuthCriteriaDto authCriteria);

    AuditAuthAdbDetailsUIDto getAuthAdbDetails(int authId);
}
