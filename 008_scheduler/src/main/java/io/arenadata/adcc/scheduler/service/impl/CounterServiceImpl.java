/*
 * Keeps running totals of export counters in memory and publishes them as Eureka instance
 * metadata. Each update adds the incoming counts to the stored totals field by field, then
 * registers the whole totals object again. The published metadata is therefore the sum of every
 * update since the service started.
 */
package io.arenadata.adcc.scheduler.service.impl;

import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.dto.ExportCounterDto;
import io.arenadata.adcc.common.mapper.ExportCounterMapper;
import io.arenadata.adcc.scheduler.service.CounterService;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Сервис регистрации счетчиков обработки экспорта
 */
@Service
@AllArgsConstructor
public class CounterServiceImpl implements CounterService {

    /**
     * Holds the summed totals; null until the first update, which stores the incoming dto itself.
     */
    private final AtomicReference<ExportCounterDto> exportCounterDto = new AtomicReference<>();
    private final EurekaClient eurekaClient;

    @Override
    public void update(ExportCounterDto dto) {
        // updateAndGet may run this function again if another thread changed the value first, so
        // it builds a new object and leaves the old one as it was. Example: stored query 5 plus
        // incoming query 3 gives 8.
        var updatedDto = exportCounterDto.updateAndGet(oldDto ->
                Optional.ofNullable(oldDto)
                        .map(value -> new ExportCounterDto(
                                value.getQuery() + dto.getQuery(),
                                value.getQueryError() + dto.getQueryError(),
                                value.getQueryClusterSystemMetrics() + dto.getQueryClusterSystemMetrics(),
                                value.getTransaction() + dto.getTransaction(),
                                value.getResgroupConfigAudit() + dto.getResgroupConfigAudit(),
                                value.getResgroupStatus() + dto.getResgroupStatus(),
                                value.getResgroupStatusPerSegment() + dto.getResgroupStatusPerSegment(),
                                value.getResgroupStatusPerHost() + dto.getResgroupStatusPerHost(),
                                value.getAuditAuth() + dto.getAuditAuth(),
                                value.getAuditAuthAdb() + dto.getAuditAuthAdb(),
                                value.getAuditOperation() + dto.getAuditOperation(),
                                value.getClusterCount() + dto.getClusterCount(),
                                value.getSession() + dto.getSession(),
                                value.getRelationStatistic() + dto.getRelationStatistic(),
                                value.getWaitEvent() + dto.getWaitEvent()
                        ))
                        .orElse(dto)
        );

        // Publishes the totals returned by updateAndGet, not the incoming increments.
        eurekaClient.getApplicationInfoManager().registerAppMetadata(
                ExportCounterMapper.getInstanceMetadata(updatedDto)
        );
    }
}
