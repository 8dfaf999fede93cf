/*
 * Reads, sets and switches off the scheduler's data cleanup job through gRPC calls made via a stub
 * provider. Each call goes through the provider's execute method, which returns an Optional. A
 * present result is mapped to a UI object or ignored. An empty result is turned into a
 * service-unavailable exception. The policy setter forwards the cron expression, expire duration
 * and batch size unchanged in a single enable request.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import ADBCC.scheduler.SchedulerJobModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.common.exception.ServiceUnavailableException;
import io.arenadata.adcc.ui.common.grpc.provider.GrpcSchedulerServiceStubProvider;
import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;
import io.arenadata.adcc.ui.domains.job.service.DataCleanupService;

import org.springframework.stereotype.Service;

@Service
public class DataCleanupServiceImpl implements DataCleanupService {

    /**
     * A single instance, built once when the class loads, is reused by every method here that
     * throws.
     */
    private static final ServiceUnavailableException SCHEDULER_SERVICE_IS_UNAVAILABLE =
            new ServiceUnavailableException("Scheduler service is unavailable");

    private final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider;

    @Override
    public CleanupJobInfoUIDto getPolicy() {
        return grpcSchedulerServiceStubProvider.execute(stub -> stub.getInfoDataCleanupJob(Empty.getDefaultInstance()))
                .map(this::getCleanupJobInfoUIDto)
                .orElseThrow(() -> SCHEDULER_SERVICE_IS_UNAVAILABLE);
    }

    @Override
    public void setPolicy(final QueryTimePolicyUIDto policy) {
        // The reply itself is discarded; only whether the Optional is empty matters, and an empty
        // one is reported as the scheduler being unavailable.
        grpcSchedulerServiceStubProvider.execute(stub -> stub.enableDataCleanupJob(
                SchedulerJobModel.DataCleanupJobEnableRequest.newBuilder()
                        .setCronExpression(policy.getCronExpression())
                        .setExpireDuration(policy.getExpireDuration())
                        .setBatchSize(policy.getBatchSize())
                        .build())).orElseThrow(() -> SCHEDULER_SERVICE_IS_UNAVAILABLE);
    }

    @Override
    public void disable() {
        grpcSchedulerServiceStubProvider.execute(stub -> stub.disableDataCleanupJob(Empty.getDefaultInstance()))
                .orElseThrow(() -> SCHEDULER_SERVICE_IS_UNAVAILABLE);
    }

    /**
     * Copies the four reply fields into the UI DTO in constructor order: enabled flag, cron
     * expression, expire duration, batch size.
     */
    private CleanupJobInfoUIDto getCleanupJobInfoUIDto(final SchedulerJobModel.DataCleanupJobInfo info) {
        return new CleanupJobInfoUIDto(info.getEnabled(), info.getCronExpression(), info.getExpireDuration(),
                info.getBatchSize());
    }

    public DataCleanupServiceImpl(final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider) {
        this.grpcSchedulerServiceStubProvider = grpcSchedulerServiceStubProvider;
    }
}
