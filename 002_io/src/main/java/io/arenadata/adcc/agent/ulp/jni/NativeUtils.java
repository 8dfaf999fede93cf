/*
 * One static entry point: a path from the system property wins over the jar resource, and either
 * way System.load is given an absolute path.
 */
package io.arenadata.adcc.agent.ulp.jni;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the native socket library. A library named by the system property
 * {@value #LIBRARY_PROPERTY} (a path to the .so file) is loaded from there; otherwise the library
 * is copied out of the jar to a temporary file and loaded from it.
 */
public final class NativeUtils {
    public static final String LIBRARY_PROPERTY = "adcc.agent.jni.library";

    private static final Logger logger = LoggerFactory.getLogger(NativeUtils.class);

    private NativeUtils() {
    }

    /**
     * @param path absolute resource path inside the jar, e.g. /jni/SocketService_linux_amd64.so
     * @throws IOException when neither the named file nor the resource can be read
     */
    public static void loadLibraryFromJar(String path) throws IOException {
        String external = System.getProperty(LIBRARY_PROPERTY);
        // A blank value counts as unset.
        if (external != null && !external.isBlank()) {
            File file = new File(external);
            // Checked first, so a missing file gives this IOException rather than a link error
            // from System.load.
            if (!file.isFile()) {
                throw new IOException("Native library " + file.getAbsolutePath() + " does not exist");
            }
            logger.info("Loading native library {}", file.getAbsolutePath());
            System.load(file.getAbsolutePath());
            return;
        }

        try (InputStream in = NativeUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("Native library " + path + " is not in the jar and " + LIBRARY_PROPERTY + " is not set");
            }
            // E.g. /jni/SocketService_linux_amd64.so gives SocketService_linux_amd64.so.
            String name = path.substring(path.lastIndexOf('/') + 1);
            // That name becomes the prefix SocketService_linux_amd64-. createTempFile adds a
            // unique part and the .so suffix, and creates the empty file.
            File temp = File.createTempFile(name.replace(".so", "-"), ".so");
            // Removed when the JVM exits normally.
            temp.deleteOnExit();
            // REPLACE_EXISTING is needed because createTempFile already created the file; without
            // it the copy would fail.
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            logger.info("Loading native library {} from the jar", path);
            System.load(temp.getAbsolutePath());
        }
    }
}
