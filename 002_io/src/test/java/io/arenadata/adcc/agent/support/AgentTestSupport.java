/*
 * Holds the setup shared by the agent tests. It lazily starts one FakeCollector and one FakeEureka
 * per JVM, registers the collector in Eureka, makes sure the native library file exists, and sets
 * the system properties the agent reads outside Spring. Every accessor calls init() first, so
 * whichever is called first performs the setup. send() runs the extension sender as a separate JVM
 * through run(), which returns the process output or throws when the process fails or times out.
 */
package io.arenadata.adcc.agent.support;

import io.arenadata.adcc.agent.ulp.jni.NativeUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the agent tests share: one fake collector registered in one fake Eureka, the stand-in JNI
 * library (built by stubs/agent/build.sh when missing) and the extension stand-in
 * (stubs/agent/ExtensionSender.java), run as a separate process.
 */
public final class AgentTestSupport {
    /**
     * This path is resolved against the working directory, so ../stubs/agent is only found when
     * tests run from the module directory.
     */
    public static final Path STUBS = Path.of("").toAbsolutePath().resolve("../stubs/agent").normalize();
    public static final Path LIBRARY = STUBS.resolve("target/libSocketService.so");

    /**
     * A null collector also marks that setup has not yet run.
     */
    private static FakeCollector collector;
    private static FakeEureka eureka;

    private AgentTestSupport() {
    }

    /**
     * Starts the fakes once, builds the native library if needed and sets the system properties
     * read outside Spring: the library path and the Eureka client's replication delays.
     */
    public static synchronized void init() {
        // Being synchronized means only one thread runs the setup; later calls return here
        // immediately.
        if (collector != null) {
            return;
        }
        try {
            // The library is built only when the file is missing; an existing file is used as it
            // is.
            if (!Files.exists(LIBRARY)) {
                run(List.of("bash", STUBS.resolve("build.sh").toString()), 120);
            }
            System.setProperty(NativeUtils.LIBRARY_PROPERTY, LIBRARY.toString());
            System.setProperty("eureka.appinfo.initial.replicate.time", "1");
            System.setProperty("eureka.appinfo.replicate.interval", "2");
            collector = new FakeCollector();
            eureka = new FakeEureka();
            // The collector is registered before any agent starts, so the agent's first registry
            // fetch already lists it.
            eureka.registerCollector(collector.getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FakeCollector collector() {
        init();
        return collector;
    }

    public static FakeEureka eureka() {
        init();
        return eureka;
    }

    /**
     * Binding port 0 lets the operating system pick a free port. The socket is closed before
     * returning, so the caller binds the port later.
     */
    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path tempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String javaCommand() {
        return Path.of(System.getProperty("java.home"), "bin", "java").toString();
    }

    /**
     * Runs the extension stand-in against dir/socket and returns its output.
     */
    public static String send(Path dir, String socket, String... options) {
        init();
        // The launcher runs the .java file directly in source-file mode. The test classpath and
        // library property let that file use the test classes and the native library.
        List<String> command = new ArrayList<>(List.of(javaCommand(), "-cp", System.getProperty("java.class.path"),
                "-D" + NativeUtils.LIBRARY_PROPERTY + "=" + LIBRARY, STUBS.resolve("ExtensionSender.java").toString(),
                "--dir", dir.toString(), "--socket", socket));
        command.addAll(Arrays.asList(options));
        return run(command, 120);
    }

    private static String run(List<String> command, int timeoutSec) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Output is read until the stream closes, which also keeps the pipe drained while the
            // process runs.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A timeout or a non-zero exit both count as failure, and the exception carries the
            // full command and its output.
            if (!process.waitFor(timeoutSec, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroyForcibly();
                throw new IllegalStateException(String.join(" ", command) + " failed:\n" + output);
            }
            return output;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the failure is reported.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
