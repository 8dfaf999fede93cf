/*
 * Runs one external cluster utility per gRPC call and maps its outcome onto the response. The
 * command is built as an argument list, optionally rooted in binDir, and run with standard error
 * merged into standard output. A zero exit completes the call with Empty, while a timeout, a
 * nonzero exit or a start failure ends it with an error status. Each call blocks its gRPC thread
 * until the utility exits.
 */
package io.arenadata.adcc.agent.grpc.impl;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;

import com.google.protobuf.Empty;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lognet.springboot.grpc.GRpcService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * The utility service of the coordinator's agent: writes GUCs with the cluster's gpconfig and
 * reloads the configuration with gpstop -u. The utilities are looked up in
 * adcc-agent.utility.service.bin-dir, or on the PATH when that is empty.
 */
@GRpcService
@ConditionalOnProperty(prefix = "adcc-agent.utility.service", name = "enabled", havingValue = "true")
public class AdbUtilityServiceImpl extends AdbUtilityServiceGrpc.AdbUtilityServiceImplBase {
    private static final Logger log = LoggerFactory.getLogger(AdbUtilityServiceImpl.class);
    /**
     * A process still running this many minutes after its output stream has closed is killed.
     */
    private static final long COMMAND_TIMEOUT_MIN = 5;

    private final String binDir;

    /**
     * The empty default keeps bare utility names, which the operating system resolves through the
     * PATH.
     */
    public AdbUtilityServiceImpl(@Value("${adcc-agent.utility.service.bin-dir:}") final String binDir) {
        this.binDir = binDir;
    }

    @Override
    public void gucWrite(final AdbUtilityServiceModel.GUCWriteRequest request, final StreamObserver<Empty> responseObserver) {
        // The name and value go in as separate arguments with no shell in between, so spaces or
        // quotes in them need no escaping.
        run(List.of("gpconfig", "-c", request.getName(), "-v", request.getValue()), responseObserver);
    }

    @Override
    public void adbReload(final Empty request, final StreamObserver<Empty> responseObserver) {
        run(List.of("gpstop", "-u"), responseObserver);
    }

    private void run(final List<String> command, final StreamObserver<Empty> responseObserver) {
        // Copied because List.of is immutable and the first element may be replaced.
        final List<String> args = new ArrayList<>(command);
        if (!binDir.isBlank()) {
            // E.g. binDir "/opt/db/bin" turns "gpstop" into "/opt/db/bin/gpstop"; the remaining
            // arguments stay as they are.
            args.set(0, Path.of(binDir, command.get(0)).toString());
        }
        try {
            // Merging the error stream lets a single read collect everything the utility printed,
            // so no second pipe is left unread.
            final Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!process.waitFor(COMMAND_TIMEOUT_MIN, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException(command.get(0) + " did not finish in " + COMMAND_TIMEOUT_MIN + " minutes");
            }
            if (process.exitValue() != 0) {
                // The utility's output goes into the error description, so the caller sees why it
                // failed.
                throw new IOException(command.get(0) + " failed with exit code " + process.exitValue() + ": " + output);
            }
            // Only the first two words are logged, e.g. "gpconfig -c" or "gpstop -u", so a GUC
            // value is never written to the log.
            log.info("{}: {}", String.join(" ", command.subList(0, 2)), output);
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the gRPC thread and reports the call as ABORTED
            // rather than INTERNAL.
            Thread.currentThread().interrupt();
            responseObserver.onError(Status.ABORTED.withDescription(e.getMessage()).asRuntimeException());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Start failures such as a missing binary, timeouts and nonzero exits all end here as
            // INTERNAL with the exception's message.
            responseObserver.onError(Status.INTERNAL.withDescription(e.getMessage()).asRuntimeException());
        }
    }
}
