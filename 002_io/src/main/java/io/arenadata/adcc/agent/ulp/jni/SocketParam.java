/*
 * Holds the directory and file name of a UNIX domain socket; UdsService passes both to
 * serverSocketUds when opening the socket and to unlink when stopping.
 */
package io.arenadata.adcc.agent.ulp.jni;

public class SocketParam {

	private final String socketDir;

	private final String socketName;

	public SocketParam(String socketDir, String socketName) {
		this.socketDir = socketDir;
		this.socketName = socketName;
	}

	public String getSocketDir() {
		return socketDir;
	}

	public String getSocketName() {
		return socketName;
	}
}
