/*
 * Immutable result of an audit-auth export step, combining an ExportBaseDto position with two
 * counts.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportAuditAuthResultDto {
    private final ExportBaseDto dto;
    private final int count;
    private final int adbCount;

    /**
     * Adds up both counts and keeps whichever position ExportBaseDto.merge picks. Neither operand
     * is changed, and the result is a new object.
     */
    public ExportAuditAuthResultDto merge(ExportAuditAuthResultDto result) {
        return new ExportAuditAuthResultDto(dto.merge(result.dto), count + result.count, adbCount + result.adbCount);
    }
}
