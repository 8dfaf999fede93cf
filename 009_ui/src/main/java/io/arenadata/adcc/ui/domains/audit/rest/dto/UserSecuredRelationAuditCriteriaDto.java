package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Criteria of one user's relation access statistics: the common window, direction and paging.
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class UserSecuredRelationAuditCriteriaDto extends AuditCriteriaDto {
}
