/*
 * Base for native socket services. It holds one SocketService shared by all instances, opens the
 * descriptor through the subclass's initSocket during construction, and keeps a stop flag that
 * stop sets and getStopRequested reads.
 */
package io.arenadata.adcc.agent.ulp.jni;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractService {

	private final static Logger logger = LoggerFactory.getLogger(AbstractService.class);

	private static SocketService socketService;

	/**
	 * <b>socket</b> is a native socket descriptor
	 */
	private final int socket;

	private boolean stopRequested = false;

	private final SocketParam socketParam;

	static {
		try {
			socketService = new SocketService();
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	protected AbstractService(final SocketParam socketParam) {
		// socketParam must be assigned before initSocket runs, because subclass implementations
		// read it through getSocketParam while the subclass constructor has not yet finished.
		this.socketParam = socketParam;
		this.socket = initSocket();
	}

	public static SocketService getSocketService() {
		return AbstractService.socketService;
	}

	public int getSocket() {
		return socket;
	}

	public abstract int initSocket();

	public void stop() {
		this.stopRequested = true;
	}

	public final boolean getStopRequested() {
		return stopRequested;
	}

	public SocketParam getSocketParam() {
		return socketParam;
	}
}
