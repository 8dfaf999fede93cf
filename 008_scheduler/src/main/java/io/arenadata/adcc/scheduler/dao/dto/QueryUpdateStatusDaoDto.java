/*
 * Immutable status change for one query id: the new status and the finish time to record.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.common.enums.dao.QueryStatus;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QueryUpdateStatusDaoDto {
    private final long id;
    private final QueryStatus status;
    private final LocalDateTime finishAt;
}
