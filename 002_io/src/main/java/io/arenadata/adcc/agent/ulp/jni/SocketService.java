/*
 * Java side of a native socket library. The static block loads the platform-specific shared object
 * from the jar, and the native methods open UDP or UNIX domain server sockets, send data, receive
 * packets or metrics, close descriptors and unlink socket files. The two non-native serverSocket
 * wrappers reduce a SystemLibraryAnswer to its system call result.
 */
package io.arenadata.adcc.agent.ulp.jni;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketService {
	private final static Logger logger = LoggerFactory.getLogger(SocketService.class);
	private final static String OS_NAME_PROPERTY = "os.name";
	private final static String OS_ARCH_PROPERTY = "os.arch";

	public final String UDP_DEFAULT_HOST = "127.0.0.1";
	public final String UDP_DEFAULT_PORT = "8889";

	static {
		try {
			logger.info("{}: {}", OS_NAME_PROPERTY, System.getProperty(OS_NAME_PROPERTY));
			logger.info("{}: {}", OS_ARCH_PROPERTY, System.getProperty(OS_ARCH_PROPERTY));

			// The library path is built from the OS family and os.arch; for example, os.name Linux
			// and os.arch amd64 give /jni/SocketService_linux_amd64.so. This runs once per class
			// load, before any instance exists, so it runs before any native method can be called.
			String os = null;
			if (System.getProperty(OS_NAME_PROPERTY).toLowerCase().contains("mac")) {
				os = "macos";
			} else if (System.getProperty(OS_NAME_PROPERTY).toLowerCase().contains("linux")) {
				os = "linux";
			}

			NativeUtils.loadLibraryFromJar("/jni/SocketService_" + os + "_" + System.getProperty(OS_ARCH_PROPERTY) + ".so");
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public SocketService() throws IOException {
	}

	public native int multiply(int a, int b);

	public native int socket(String adbccDefaultWorkDir, String adbccDefaultSocketFile);

	public int serverSocketUdp(String udpDefaultHost, String udpDefaultPort) {

		// The trailing 0 only makes the native overload's signature differ from this wrapper. The
		// result is the system call answer, or 0 when the native call returns null.
		final SystemLibraryAnswer systemLibraryAnswer = serverSocketUdp(udpDefaultHost, udpDefaultPort, 0);

		if (systemLibraryAnswer != null) {
			return systemLibraryAnswer.getSystemCallAnswer();
		} else {
			logger.error("systemLibraryAnswer is null!");
		}

		return 0;
	}

	public native SystemLibraryAnswer serverSocketUdp(String udpDefaultHost, String udpDefaultPort, int dummy);

	public native int socket_udp();

	public int serverSocketUds(String adbccDefaultWorkDir, String adbccDefaultSocketFile) {

		final SystemLibraryAnswer systemLibraryAnswer = serverSocketUds(adbccDefaultWorkDir, adbccDefaultSocketFile, 0);

		if (systemLibraryAnswer != null) {
			return systemLibraryAnswer.getSystemCallAnswer();
		} else {
			logger.error("systemLibraryAnswer is NULL!");
		}

		return 0;
	}

	public native SystemLibraryAnswer serverSocketUds(String adbccDefaultWorkDir, String adbccDefaultSocketFile, int dummy);

	public native int sendto(final int sockfd, final long tmid);
	public native int send(int sockfd, byte[] tmid, int size);

	public native int close(final int sockfd);

	public native AdbccPacket receive(final int sockfd);
	public native NodeMetric receiveGpperfmon(final int sockfd);

	public native int unlink(String workDir, String filename);

}
