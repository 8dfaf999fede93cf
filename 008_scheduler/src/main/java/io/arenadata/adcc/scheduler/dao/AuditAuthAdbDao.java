/*
 * Bulk-writes ADB auth audit detail rows and reads them back for a collection of ids.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.dto.AuditAuthAdbDto;

import java.util.Collection;

public interface AuditAuthAdbDao {

    void create(Collection<AuditAuthAdbDto> dtos);

    Collection<AuditAuthAdbDto> get(Collection<Integer> dtoIds);
}
