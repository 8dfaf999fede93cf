/*
 * Aggregates one export run over every exported data kind, each kind held as a section with a dto
 * and a count. merge combines two runs section by section, so results can be folded into one.
 * createExportDto turns the aggregate into the dtos to store, and createExportCounterDto turns it
 * into counts. Both create methods treat a null section as absent and fall back for it, while
 * merge needs every section present on this object.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import io.arenadata.adcc.common.dto.ExportCounterDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.common.StorageVersion;

import java.util.Optional;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.val;

@Getter
@Setter
@NoArgsConstructor
public class ExportResultDto {
    private ExportQueryResultDto queryResultDto;
    private ExportCounterResultDto<ExportTransactionDto> transactionResultDto;
    private ExportCounterResultDto<ExportResourceGroupConfigAuditDto> resourceGroupConfigAuditResultDto;
    private ExportCounterResultDto<ExportResourceGroupDto> resourceGroupResultDto;
    private ExportCounterResultDto<ExportResourceGroupPerSegmentDto> resourceGroupPerSegmentResultDto;
    private ExportCounterResultDto<ExportResourceGroupPerHostDto> resourceGroupPerHostResultDto;
    /**
     * Unlike the other sections, this one has its own result type: it carries a second count,
     * adbCount, besides count, and it merges without a supplied operator.
     */
    private ExportAuditAuthResultDto auditAuth;
    private ExportCounterResultDto<ExportBaseDto> auditOperation;
    private ExportCounterResultDto<ExportSessionDto> sessionResultDto;
    private ExportCounterResultDto<ExportRelationStatisticDto> relationStatisticResultDto;
    private ExportCounterResultDto<ExportWaitEventDto> waitEventDto;
    /**
     * Summed on merge, so results with 1 and 2 clusters give 3.
     */
    private int clusterCount;
    /**
     * Passed unchanged as the last argument of the ExportDto that createExportDto builds.
     */
    private StorageVersion storageVersion;

    /**
     * Builds a new object and leaves both inputs untouched. Each merge is invoked on this object's
     * section, so all of them must be non-null here; a null section on another is handled inside
     * that section's merge.
     */
    public ExportResultDto merge(ExportResultDto another) {
        val result = new ExportResultDto();

        result.setQueryResultDto(queryResultDto.merge(another.queryResultDto));
        // Each counter section receives its element type's merge as the operator for combining the
        // two dtos; how the counts combine is decided inside the counter result's merge.
        result.setTransactionResultDto(transactionResultDto.merge(ExportTransactionDto::merge, another.transactionResultDto));
        result.setResourceGroupConfigAuditResultDto(resourceGroupConfigAuditResultDto.merge(ExportResourceGroupConfigAuditDto::merge, another.resourceGroupConfigAuditResultDto));
        result.setResourceGroupResultDto(resourceGroupResultDto.merge(ExportResourceGroupDto::merge, another.resourceGroupResultDto));
        result.setResourceGroupPerSegmentResultDto(resourceGroupPerSegmentResultDto.merge(ExportResourceGroupPerSegmentDto::merge, another.resourceGroupPerSegmentResultDto));
        // The method reference resolves to the per-host overload that matches the generic type,
        // not to the inherited ExportResourceGroupDto merge; the same holds for the per-segment
        // line above.
        result.setResourceGroupPerHostResultDto(resourceGroupPerHostResultDto.merge(ExportResourceGroupPerHostDto::merge, another.resourceGroupPerHostResultDto));
        result.setAuditAuth(auditAuth.merge(another.auditAuth));
        result.setAuditOperation(auditOperation.merge(ExportBaseDto::merge, another.auditOperation));
        result.setSessionResultDto(sessionResultDto.merge(ExportSessionDto::merge, another.sessionResultDto));
        result.setRelationStatisticResultDto(relationStatisticResultDto.merge(ExportRelationStatisticDto::merge, another.relationStatisticResultDto));
        result.setWaitEventDto(waitEventDto.merge(ExportWaitEventDto::merge, another.waitEventDto));

        // Plain int sum, e.g. 2 and 3 give 5.
        result.setClusterCount(clusterCount + another.clusterCount);

        return result;
    }

    /**
     * Builds the dto to persist. Each of the eleven sections uses this result's dto when present
     * and otherwise the matching part of exportDto, so a kind without a new result keeps the value
     * passed in.
     */
    public ExportDto createExportDto(ExportDto exportDto) {
        // Optional.map also yields empty when getDto returns null, so a section that holds a null
        // dto falls back too; for example, a null transactionResultDto gives
        // exportDto.getTransactionDto(). The arguments are positional and follow ExportDto's
        // constructor order.
        return new ExportDto(
                Optional.ofNullable(getQueryResultDto())
                        .map(ExportQueryResultDto::getDto)
                        .orElse(exportDto.getQueryDto()),
                Optional.ofNullable(getTransactionResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getTransactionDto()),
                Optional.ofNullable(getResourceGroupConfigAuditResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getResourceGroupConfigAuditDto()),
                Optional.ofNullable(getResourceGroupResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getResourceGroupDto()),
                Optional.ofNullable(getResourceGroupPerSegmentResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getResourceGroupPerSegmentDto()),
                Optional.ofNullable(getResourceGroupPerHostResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getResourceGroupPerHostDto()),
                Optional.ofNullable(getAuditAuth())
                        .map(ExportAuditAuthResultDto::getDto)
                        .orElse(exportDto.getAuditAuth()),
                Optional.ofNullable(getAuditOperation())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getAuditOperation()),
                Optional.ofNullable(getSessionResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getSessionDto()),
                Optional.ofNullable(getRelationStatisticResultDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getRelationStatisticDto()),
                Optional.ofNullable(getWaitEventDto())
                        .map(ExportCounterResultDto::getDto)
                        .orElse(exportDto.getWaitEventDto()),
                getStorageVersion());
    }

    /**
     * Collects counts: the query section supplies three (queries, errors, cluster metrics),
     * auditAuth supplies two (count and adbCount), and every other section supplies one, each 0
     * when its section is null; clusterCount is passed as is.
     */
    public ExportCounterDto createExportCounterDto() {
        // All arguments are integers in a fixed order, so swapping two still compiles. For
        // example, with only queryResultDto set, with counts 10, 1 and 4, the first three values
        // are 10, 1 and 4, and every other count except clusterCount is 0.
        return new ExportCounterDto(
                Optional.ofNullable(getQueryResultDto())
                        .map(ExportQueryResultDto::getQueryCount)
                        .orElse(0),
                Optional.ofNullable(getQueryResultDto())
                        .map(ExportQueryResultDto::getQueryErrorCount)
                        .orElse(0),
                Optional.ofNullable(getQueryResultDto())
                        .map(ExportQueryResultDto::getQueryClusterMetricCount)
                        .orElse(0),
                Optional.ofNullable(getTransactionResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getResourceGroupConfigAuditResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getResourceGroupResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getResourceGroupPerSegmentResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getResourceGroupPerHostResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getAuditAuth())
                        .map(ExportAuditAuthResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getAuditAuth())
                        .map(ExportAuditAuthResultDto::getAdbCount)
                        .orElse(0),
                Optional.ofNullable(getAuditOperation())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                getClusterCount(),
                Optional.ofNullable(getSessionResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getRelationStatisticResultDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0),
                Optional.ofNullable(getWaitEventDto())
                        .map(ExportCounterResultDto::getCount)
                        .orElse(0)
        );
    }
}
