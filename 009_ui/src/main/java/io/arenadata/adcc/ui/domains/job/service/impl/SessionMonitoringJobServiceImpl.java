/*
 * Switches the scheduler's session monitoring job on or off, both through direct calls and as the
 * handler for the SESSIONS application-config group. When config parameters arrive, the enable
 * flag decides what is sent. If it is set, an enable request goes out with the update period as
 * the interval; otherwise a disable request goes out. Any empty provider result becomes
 * SchedulerServiceUnavailableException.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import ADBCC.scheduler.SchedulerJobModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.common.exception.SchedulerServiceUnavailableException;
import io.arenadata.adcc.ui.common.grpc.provider.GrpcSchedulerServiceStubProvider;
import io.arenadata.adcc.ui.domains.appconfig.service.AppConfigHandler;
import io.arenadata.adcc.ui.domains.job.service.SessionMonitoringJobService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SessionMonitoringJobServiceImpl implements SessionMonitoringJobService, AppConfigHandler {

    private final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider;

    @Override
    public void enable(int interval) {
        grpcSchedulerServiceStubProvider.execute(stub -> stub.enableSessionMonitoringJob(
                SchedulerJobModel.SessionMonitoringJobEnableRequest.newBuilder()
                        .setInterval(interval)
                        .build())
        ).orElseThrow(SchedulerServiceUnavailableException::new);
    }

    @Override
    public void disable() {
        grpcSchedulerServiceStubProvider.execute(stub -> stub.disableSessionMonitoringJob(Empty.getDefaultInstance()))
                .orElseThrow(SchedulerServiceUnavailableException::new);
    }

    @Override
    public void execute(final Map<AppConfigParamName, Object> parameters) {
        // The flag is unboxed from Object, so a missing SESSIONS_ENABLE entry causes a
        // NullPointerException and a non-Boolean value causes a ClassCastException.
        if ((Boolean) parameters.get(AppConfigParamName.SESSIONS_ENABLE)) {
            // The period must be stored in the map as an Integer; it is passed unchanged as the
            // job interval, so a value of 60 becomes interval 60 in the request.
            enable((Integer) parameters.get(AppConfigParamName.SESSIONS_UPDATE_DATA_PERIOD));
        } else {
            disable();
        }
    }

    @Override
    public AppConfigGroupName getGroup() {
        return AppConfigGroupName.SESSIONS;
    }

    public SessionMonitoringJobServiceImpl(final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider) {
        this.grpcSchedulerServiceStubProvider = grpcSchedulerServiceStubProvider;
    }
}
