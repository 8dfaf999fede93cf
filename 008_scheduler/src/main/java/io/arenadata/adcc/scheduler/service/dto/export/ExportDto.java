/*
 * Serializable record of how far each export stream has progressed: query, transaction, resource
 * group and its config audit, per-segment and per-host groups, audit auth and audit operation,
 * sessions, relation statistics and wait events, plus the storage version. Three getters replace a
 * missing position with a floor value. actualize fills the gaps in a loaded instance from a
 * defaults instance.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.common.StorageVersion;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExportDto implements Serializable {
    private static final long serialVersionUID = -6756392371091636837L;

    /**
     * Floor timestamp for the placeholder positions built by the getters below, so that any
     * position with a later lastTime wins in ExportBaseDto.merge.
     */
    private static final LocalDateTime MIN_DATE_TIME = LocalDateTime.of(1970, 1, 1, 0, 0);
    /**
     * Fully qualified because this package also has a legacy ExportQueryDto, which deserializes
     * into this querydb type.
     */
    private io.arenadata.adcc.querydb.query.export.ExportQueryDto queryDto;
    private ExportTransactionDto transactionDto;
    private ExportResourceGroupConfigAuditDto resourceGroupConfigAuditDto;
    private ExportResourceGroupDto resourceGroupDto;
    private ExportResourceGroupPerSegmentDto resourceGroupPerSegmentDto;
    private ExportResourceGroupPerHostDto resourceGroupPerHostDto;
    private ExportBaseDto auditAuth;
    private ExportBaseDto auditOperation;
    private ExportSessionDto sessionDto;
    private ExportRelationStatisticDto relationStatisticDto;
    private ExportWaitEventDto waitEventDto;

    /**
     * Taken only from source in actualize and never filled in from defaults, so a null here stays
     * null.
     */
    private StorageVersion storageVersion;

    /**
     * Never returns null. A missing position becomes MIN_DATE_TIME with Integer.MIN_VALUE as id,
     * so merging it with any later position yields that later position.
     */
    public ExportBaseDto getAuditAuth() {
        return Optional.ofNullable(auditAuth)
                .orElseGet(() -> new ExportBaseDto(Timestamp.valueOf(MIN_DATE_TIME), Integer.MIN_VALUE));
    }

    public ExportBaseDto getAuditOperation() {
        return Optional.ofNullable(auditOperation)
                .orElseGet(() -> new ExportBaseDto(Timestamp.valueOf(MIN_DATE_TIME), Integer.MIN_VALUE));
    }

    /**
     * Like the audit getters, this returns a placeholder session position with MIN_DATE_TIME and
     * Integer.MIN_VALUE for both numeric parts when sessionDto is null.
     */
    public ExportSessionDto getSessionDto() {
        return Optional.ofNullable(sessionDto)
                .orElseGet(() -> new ExportSessionDto(Timestamp.valueOf(MIN_DATE_TIME), Integer.MIN_VALUE, Integer.MIN_VALUE));
    }

    /**
     * Returns defaults itself when source is null. Otherwise it builds a new instance that takes
     * each field from source and uses defaults' value only where source's is null. defaults must
     * then be non-null, and it must supply a non-null value wherever source lacks one, because
     * requireNonNullElse throws when both are null. For example, if source has only queryDto set,
     * the result keeps that queryDto, takes transactionDto from defaults, and gets MIN_DATE_TIME
     * placeholders for auditAuth, auditOperation and sessionDto. The overriding getters mean
     * defaults is never consulted for those three fields.
     */
    public static ExportDto actualize(ExportDto source, ExportDto defaults) {
        if (source == null) {
            return defaults;
        }

        // The arguments must follow the field declaration order used by @AllArgsConstructor.
        // auditAuth and auditOperation share a type, so reordering those fields would swap them
        // without a compile error.
        return new ExportDto(
                Objects.requireNonNullElse(source.getQueryDto(), defaults.getQueryDto()),
                Objects.requireNonNullElse(source.getTransactionDto(), defaults.getTransactionDto()),
                Objects.requireNonNullElse(source.getResourceGroupConfigAuditDto(), defaults.getResourceGroupConfigAuditDto()),
                Objects.requireNonNullElse(source.getResourceGroupDto(), defaults.getResourceGroupDto()),
                Objects.requireNonNullElse(source.getResourceGroupPerSegmentDto(), defaults.getResourceGroupPerSegmentDto()),
                Objects.requireNonNullElse(source.getResourceGroupPerHostDto(), defaults.getResourceGroupPerHostDto()),
                Objects.requireNonNullElse(source.getAuditAuth(), defaults.getAuditAuth()),
                Objects.requireNonNullElse(source.getAuditOperation(), defaults.getAuditOperation()),
                Objects.requireNonNullElse(source.getSessionDto(), defaults.getSessionDto()),
                source.getRelationStatisticDto(),
                Objects.requireNonNullElse(source.getWaitEventDto(), defaults.getWaitEventDto()),
                source.getStorageVersion()
        );
    }
}
