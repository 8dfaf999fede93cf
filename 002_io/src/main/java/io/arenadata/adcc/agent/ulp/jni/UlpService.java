/*
 * Base for socket services that read packets: receive asks the shared SocketService for the next
 * AdbccPacket on the descriptor opened in the constructor.
 */
package io.arenadata.adcc.agent.ulp.jni;

public abstract class UlpService extends AbstractService {

	public UlpService(SocketParam socketParam) {
		super(socketParam);
	}

	public AdbccPacket receive() {
		return getSocketService().receive(getSocket());
	}
}
