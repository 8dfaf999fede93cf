package ADBCC.agent;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read view shared by QueryId and its builder. Each getter returns 0 when its field is unset.
 */
public interface QueryIdOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.QueryId)
        MessageOrBuilder {

    /**
     * <code>int32 tmid = 1;</code>
     * @return The tmid.
     */
    int getTmid();

    /**
     * <code>int32 ssid = 2;</code>
     * @return The ssid.
     */
    int getSsid();

    /**
     * <code>int32 ccnt = 3;</code>
     * @return The ccnt.
     */
    int getCcnt();
}
