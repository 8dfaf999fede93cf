/*
 * Result of the native serverSocketUdp and serverSocketUds calls; the Java wrappers read only
 * systemCallAnswer and do not use errno or the message.
 */
package io.arenadata.adcc.agent.ulp.jni;

public class SystemLibraryAnswer {

	private int systemCallAnswer;

	private int errno;

	private String systemLibraryMsg;

	public int getSystemCallAnswer() {
		return systemCallAnswer;
	}

	public int getErrno() {
		return errno;
	}

	public String getSystemLibraryMsg() {
		return systemLibraryMsg;
	}
}
