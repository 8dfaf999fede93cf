package ADBCC.agent;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read view shared by BlockSnapshot and its builder. Only the stamp has a has-method. An unset
 * stamp reads as a default TimeStamp, and an unset cluster reads as 0, so 0 cannot be told apart
 * from absent. Indexed block getters throw IndexOutOfBoundsException for an index outside 0 to
 * getBlocksCount() - 1.
 */
public interface BlockSnapshotOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.BlockSnapshot)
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
     * <code>repeated .ADBCC.agent.BlockSnapshot.Block blocks = 2;</code>
     */
    List<BlockSnapshot.Block>
            getBlocksList();
    /**
     * <code>repeated .ADBCC.agent.BlockSnapshot.Block blocks = 2;</code>
     */
    BlockSnapshot.Block getBlocks(int index);
    /**
     * <code>repeated .ADBCC.agent.BlockSnapshot.Block blocks = 2;</code>
     */
    int getBlocksCount();
    /**
     * <code>repeated .ADBCC.agent.BlockSnapshot.Block blocks = 2;</code>
     */
    List<? extends BlockSnapshot.BlockOrBuilder>
    getBlocksOrBuilderList();
    /**
     * <code>repeated .ADBCC.agent.BlockSnapshot.Block blocks = 2;</code>
     */
    BlockSnapshot.BlockOrBuilder getBlocksOrBuilder(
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
