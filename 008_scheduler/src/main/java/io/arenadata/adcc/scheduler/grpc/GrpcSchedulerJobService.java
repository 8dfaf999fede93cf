/*
 * Serves the scheduler job RPCs by delegating each call to the cleanup, export or session
 * monitoring service and converting between protobuf messages and DTOs. Handlers go through
 * execute, which sends one reply and completes the call. If anything fails, execute reports an
 * INTERNAL status carrying the exception message instead. Commands without a result are wrapped so
 * they answer with Empty. healthCheck replies directly, so it succeeds whenever the server is
 * reachable.
 */
package io.arenadata.adcc.scheduler.grpc;

import ADBCC.SchedulerJobServiceGrpc;
import ADBCC.scheduler.SchedulerJobModel.DataCleanupJobEnableRequest;
import ADBCC.scheduler.SchedulerJobModel.DataCleanupJobInfo;
import ADBCC.scheduler.SchedulerJobModel.DatabaseConnection;
import ADBCC.scheduler.SchedulerJobModel.ExportJobEnableRequest;
import ADBCC.scheduler.SchedulerJobModel.ExportJobInfo;
import ADBCC.scheduler.SchedulerJobModel.SessionMonitoringJobEnableRequest;

import com.google.protobuf.Empty;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.register.SessionMonitoringJobRegister;
import io.arenadata.adcc.scheduler.service.DataCleanupJobService;
import io.arenadata.adcc.scheduler.service.ExportJobService;
import io.arenadata.adcc.scheduler.service.dto.DataCleanupJobInfoDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportJobInfoDto;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import org.lognet.springboot.grpc.GRpcService;

@GRpcService
@RequiredArgsConstructor
public class GrpcSchedulerJobService extends SchedulerJobServiceGrpc.SchedulerJobServiceImplBase {
  private final DataCleanupJobService dataCleanupJobService;
  private final ExportJobService exportJobService;
  private final SessionMonitoringJobRegister sessionMonitoringJobRegister;

  @Override
  public void healthCheck(Empty request, StreamObserver<Empty> responseObserver) {
    responseObserver.onNext(Empty.getDefaultInstance());
    responseObserver.onCompleted();
  }

  @Override
  public void enableDataCleanupJob(DataCleanupJobEnableRequest request, StreamObserver<Empty> responseObserver) {
    execute(
        () -> {
          // Fields are passed as read. Protobuf returns empty string or zero for any the client
          // left unset, and nothing is checked here.
          dataCleanupJobService.enable(
              request.getCronExpression(),
              request.getExpireDuration(),
              request.getBatchSize()
          );
        },
        responseObserver
    );
  }

  @Override
  public void disableDataCleanupJob(Empty request, StreamObserver<Empty> responseObserver) {
    execute(dataCleanupJobService::pause, responseObserver);
  }

  @Override
  public void getInfoDataCleanupJob(Empty request, StreamObserver<DataCleanupJobInfo> responseObserver) {
    execute(() -> {
      DataCleanupJobInfoDto info = dataCleanupJobService.getInfo();
      // The proto builders do not accept null, so unset DTO values become empty string or zero in
      // the reply.
      return DataCleanupJobInfo.newBuilder()
          .setEnabled(info.isEnabled())
          .setCronExpression(Optional.ofNullable(info.getCronExpression()).orElse(""))
          .setExpireDuration(Optional.ofNullable(info.getExpireDuration()).orElse(0L))
          .setBatchSize(Optional.ofNullable(info.getBatchSize()).orElse(0))
          .build();
    }, responseObserver);
  }

  @Override
  public void enableExportJob(ExportJobEnableRequest request, StreamObserver<Empty> responseObserver) {
    // The proto enum is converted by its constant name, so both enums must share names. This and
    // the DTO construction run before execute, so a failure here is thrown from the handler rather
    // than sent as an INTERNAL status.
    TargetExportDatabaseType databaseType =
        TargetExportDatabaseType.valueOf(request.getDatabaseType().toString());

    DatabaseConnectionDto databaseConnectionDto = new DatabaseConnectionDto(
        request.getDatabaseConnection().getUrl(),
        request.getDatabaseConnection().getUsername(),
        request.getDatabaseConnection().getPassword()
    );

    execute(
        () -> {
          exportJobService.enable(
              request.getCronExpression(),
              request.getBatchSize(),
              databaseConnectionDto,
              databaseType,
              request.getInterval(),
              request.getDelay(),
              request.getIsExportResourceGroups(),
              request.getIsExportSessions()
          );
        },
        responseObserver
    );
  }

  @Override
  public void disableExportJob(Empty request, StreamObserver<Empty> responseObserver) {
    execute(exportJobService::pause, responseObserver);
  }

  @Override
  public void getInfoExportJob(Empty request, StreamObserver<ExportJobInfo> responseObserver) {
    execute(
        () -> {
          ExportJobInfoDto info = exportJobService.getInfo();
          // Cron expression and batch size are copied without null fallbacks, unlike the cleanup
          // info. A missing database connection is sent as the default, empty connection message.
          return ExportJobInfo.newBuilder()
              .setEnabled(info.isEnabled())
              .setCronExpression(info.getCronExpression())
              .setBatchSize(info.getBatchSize())
              .setDatabaseConnection(
                  Optional.ofNullable(info.getDatabaseConnectionDto())
                      .map(databaseConnectionDto ->
                          DatabaseConnection.newBuilder()
                              .setUrl(databaseConnectionDto.getJdbcUrl())
                              .setUsername(databaseConnectionDto.getUsername())
                              .setPassword(databaseConnectionDto.getPassword())
                              .build())
                      .orElseGet(DatabaseConnection::getDefaultInstance)
              )
              .setInterval(info.getInterval())
              .setDelay(info.getDelay())
              .setIsExportResourceGroups(info.isExportResourceGroups())
              .setIsExportSessions(info.isExportSessions())
              .build();
        },
        responseObserver
    );
  }

  @Override
  public void enableSessionMonitoringJob(SessionMonitoringJobEnableRequest request, StreamObserver<Empty> responseObserver) {
    execute(
        () -> {
          // Only the interval from the request is used.
          sessionMonitoringJobRegister.enable(request.getInterval());
        },
        responseObserver
    );
  }

  @Override
  public void disableSessionMonitoringJob(Empty request, StreamObserver<Empty> responseObserver) {
    execute(sessionMonitoringJobRegister::pause, responseObserver);
  }

  /**
   * Adapts a void command to the Supplier overload by answering with the Empty default instance
   * once it returns.
   */
  private void execute(Runnable func, StreamObserver<Empty> responseObserver) {
    execute(() -> {
      func.run();
      return Empty.getDefaultInstance();
    }, responseObserver);
  }

  /**
   * The supplier runs before onNext, so a failure sends no partial reply. Any exception, including
   * one thrown by onNext or onCompleted, becomes onError with INTERNAL status. Only the exception
   * message goes into the description, so the client does not see the exception type or stack
   * trace.
   */
  private <T> void execute(Supplier<T> supplier, StreamObserver<T> responseObserver) {
    try {
      responseObserver.onNext(supplier.get());
      responseObserver.onCompleted();
    } catch (Exception e) {
      responseObserver.onError(
          Status.INTERNAL
              .withDescription(e.getMessage())
              .asRuntimeException()
      );
    }
  }
}
