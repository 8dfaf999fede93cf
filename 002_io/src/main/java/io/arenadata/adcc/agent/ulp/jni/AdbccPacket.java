/*
 * Carries one packet returned by the native SocketService.receive: a receive result, the ULP
 * header signature, count and sequence, the packet header version, type and length, an errno value
 * and the received bytes. UlpConsumer reads the result to decide whether to process or wait, and
 * passes the header fields and buffer on to UlpServer.process.
 */
package io.arenadata.adcc.agent.ulp.jni;

public class AdbccPacket {

	/**
	 * UlpConsumer processes the packet only when this value is positive and sleeps briefly when it
	 * is negative; a zero value is ignored.
	 */
	private int ReceiveResult;

	private String ULPHeaderSig;

	private int ULPHeaderCnt;

	private int ULPHeaderSeq;

	private int PacketHeaderVersion;

	private int PacketHeaderType;

	private int PacketHeaderLength;

	private int errno;

	private byte ReceivingDataBuffer[];

	public int getReceiveResult() {
		return ReceiveResult;
	}

	public void setReceiveResult(final int receiveResult) {
		ReceiveResult = receiveResult;
	}

	public String getULPHeaderSig() {
		return ULPHeaderSig;
	}

	public void setULPHeaderSig(final String ULPHeaderSig) {
		this.ULPHeaderSig = ULPHeaderSig;
	}

	public int getULPHeaderCnt() {
		return ULPHeaderCnt;
	}

	public void setULPHeaderCnt(final int ULPHeaderCnt) {
		this.ULPHeaderCnt = ULPHeaderCnt;
	}

	public int getULPHeaderSeq() {
		return ULPHeaderSeq;
	}

	public void setULPHeaderSeq(final int ULPHeaderSeq) {
		this.ULPHeaderSeq = ULPHeaderSeq;
	}

	public int getPacketHeaderVersion() {
		return PacketHeaderVersion;
	}

	public void setPacketHeaderVersion(final int packetHeaderVersion) {
		PacketHeaderVersion = packetHeaderVersion;
	}

	public int getPacketHeaderType() {
		return PacketHeaderType;
	}

	public void setPacketHeaderType(final int packetHeaderType) {
		PacketHeaderType = packetHeaderType;
	}

	public int getPacketHeaderLength() {
		return PacketHeaderLength;
	}

	public void setPacketHeaderLength(final int packetHeaderLength) {
		PacketHeaderLength = packetHeaderLength;
	}

	public int getErrno() {
		return errno;
	}

	public void setErrno(final int errno) {
		this.errno = errno;
	}

	public byte[] getReceivingDataBuffer() {
		return ReceivingDataBuffer;
	}

	public void setReceivingDataBuffer(final byte[] receivingDataBuffer) {
		ReceivingDataBuffer = receivingDataBuffer;
	}

	/**
	 * Only the type and length are included, not the buffer or the ULP header fields.
	 */
	public String debugString() {
		return "PacketHeaderType:" + PacketHeaderType + " PacketHeaderLength: " + PacketHeaderLength;
	}

}
