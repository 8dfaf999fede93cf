/*
 * Holds one metric record returned by the native SocketService.receiveGpperfmon. It has the int
 * fields tmid, ssid, ccnt, nid and segid, the long fields rowsout, sec and usec, an errno and a
 * receive result, plus a packet type that Java code can also set.
 */
package io.arenadata.adcc.agent.ulp.jni;

/**
 * Metric filled in by the native socket code
 */
public class NodeMetric {

    /**
     * Apart from packetType, no field has a setter or a constructor assignment, so Java code in
     * this class never writes these values.
     */
    private int ReceiveResult;

    private int tmid;
    private int ssid;
    private int ccnt;
    private int nid;
    private int segid;

    private long rowsout;
    private long sec;
    private long usec;

    private int errno;

    private int packetType;

    public int getReceiveResult() {
        return ReceiveResult;
    }

    public int getErrno() {
        return errno;
    }

    public int getTmid() {
        return tmid;
    }

    public int getSsid() {
        return ssid;
    }

    public int getCcnt() {
        return ccnt;
    }

    public int getNid() {
        return nid;
    }

    public int getSegid() {
        return segid;
    }

    public long getRowsout() {
        return rowsout;
    }

    public long getSec() {
        return sec;
    }

    public long getUsec() {
        return usec;
    }

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order.
        return "NodeMetric{" +
                "ReceiveResult=" + ReceiveResult +
                ", tmid=" + tmid +
                ", ssid=" + ssid +
                ", ccnt=" + ccnt +
                ", nid=" + nid +
                ", segid=" + segid +
                ", rowsout=" + rowsout +
                ", sec=" + sec +
                ", usec=" + usec +
                ", errno=" + errno +
                ", packetType=" + packetType +
                '}';
    }
}
