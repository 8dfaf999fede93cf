package ADBCC.agent;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read view shared by LockSnapshot and its builder. It holds the same stamp and cluster fields as
 * BlockSnapshot, under the same field numbers 1 and 3, plus a list of locks. hasStamp is the only
 * presence test. An unset stamp reads as a default TimeStamp and an unset cluster as 0. Indexed
 * lock getters must stay below getLocksCount().
 */
public interface LockSnapshotOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.LockSnapshot)
        MessageOrBuilder {

    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 1;</code>
     *
     * @return Whether the stamp field is set.
     */
    boolean hasStamp();
    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 1;</code>
     *
     * @return The stamp.
     */
    TimeStamp getStamp();
    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 1;</code>
     */
    TimeStampOrBuilder getStampOrBuilder();

    /**
     * <pre>
     * 死锁信息
     * </pre>
     *
     * <code>repeated .ADBCC.agent.LockSnapshot.Lock locks = 2;</code>
     */
    List<LockSnapshot.Lock>
            getLocksList();
    /**
     * <pre>
     * 死锁信息
     * </pre>
     *
     * <code>repeated .ADBCC.agent.LockSnapshot.Lock locks = 2;</code>
     */
    LockSnapshot.Lock getLocks(int index);
    /**
     * <pre>
     * 死锁信息
     * </pre>
     *
     * <code>repeated .ADBCC.agent.LockSnapshot.Lock locks = 2;</code>
     */
    int getLocksCount();
    /**
     * <pre>
     * 死锁信息
     * </pre>
     *
     * <code>repeated .ADBCC.agent.LockSnapshot.Lock locks = 2;</code>
     */
    List<? extends LockSnapshot.LockOrBuilder>
    getLocksOrBuilderList();
    /**
     * <pre>
     * 死锁信息
     * </pre>
     *
     * <code>repeated .ADBCC.agent.LockSnapshot.Lock locks = 2;</code>
     */
    LockSnapshot.LockOrBuilder getLocksOrBuilder(
            int index);

    /**
     * <pre>
     * 集群
     * </pre>
     *
     * <code>int32 cluster = 3;</code>
     * @return The cluster.
     */
    int getCluster();
}
