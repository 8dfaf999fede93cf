/*
 * Opens the UNIX domain server socket during construction and reads packets from it through the
 * shared SocketService. On stop it closes the descriptor and removes the socket file.
 */
package io.arenadata.adcc.agent.ulp.jni;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for receiving packets through a native UNIX domain socket
 */

public class UdsService extends UlpService {

	private static final Logger logger = LoggerFactory.getLogger(UdsService.class);

	public UdsService(final SocketParam socketParam) {
		super(socketParam);
	}

	@Override
	public int initSocket() {
		final int serverSocket = getSocketService().serverSocketUds(getSocketParam().getSocketDir(), getSocketParam().getSocketName());

		if (serverSocket <= 0) {
			logger.error("Exception while opening UDS server socket: {}", serverSocket);
			System.exit(-1);
		}

		logger.info("UDSService.UnixDomainSocket: {}", serverSocket);
		return serverSocket;
	}

	@Override
	public AdbccPacket receive() {
		return getSocketService().receive(getSocket());
	}

	@Override
	public void stop() {
		super.stop();

		final int closeAnswer = getSocketService().close(getSocket());

		if (closeAnswer == -1) {
			logger.error("ERROR: close({}) socket", getSocket());
		} else if (closeAnswer == 0) {
			logger.info("OK: close({}) socket", getSocket());
		}

		final int unlinkAnswer = getSocketService().unlink(getSocketParam().getSocketDir(), getSocketParam().getSocketName());

		if (unlinkAnswer == -1) {
			logger.error("ERROR: Unable to unlink the existing UNIX domain socket file {}/{}", getSocketParam().getSocketDir(), getSocketParam().getSocketName());
		} else if (unlinkAnswer == 0) {
			logger.info("OK: Unlink the existing UNIX domain socket file {}/{}", getSocketParam().getSocketDir(), getSocketParam().getSocketName());
		}
	}

}
