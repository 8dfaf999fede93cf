/*
 * Immutable value pairing a transaction id with a new status and end time, set once through the
 * all-arguments constructor.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionUpdateStatusDaoDto {
    private final long id;
    private final TransactionStatus status;
    private final LocalDateTime endTime;
}
