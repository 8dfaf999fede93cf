package ADBCC.agent;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read view shared by ProcessMetricSnapshot and its builder. Here the stamp is field 2 and
 * bucketId is field 1, unlike the other snapshots where the stamp is 1. Field numbers identify
 * fields on the wire, so they must not be swapped to match. Only the stamp has presence. bucketId
 * and cluster read 0 and hostName reads empty when unset. Metric indexes must stay below
 * getMetricsCount().
 */
public interface ProcessMetricSnapshotOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.ProcessMetricSnapshot)
        MessageOrBuilder {

    /**
     * <pre>
     * bucket id
     * </pre>
     *
     * <code>int64 bucketId = 1;</code>
     * @return The bucketId.
     */
    long getBucketId();

    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 2;</code>
     *
     * @return Whether the stamp field is set.
     */
    boolean hasStamp();
    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 2;</code>
     *
     * @return The stamp.
     */
    TimeStamp getStamp();
    /**
     * <pre>
     * snapshot timestamp
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 2;</code>
     */
    TimeStampOrBuilder getStampOrBuilder();

    /**
     * <pre>
     * cluster
     * </pre>
     *
     * <code>int32 cluster = 3;</code>
     * @return The cluster.
     */
    int getCluster();

    /**
     * <pre>
     * host name
     * </pre>
     *
     * <code>string hostName = 4;</code>
     * @return The hostName.
     */
    String getHostName();
    /**
     * <pre>
     * host name
     * </pre>
     *
     * <code>string hostName = 4;</code>
     * @return The bytes for hostName.
     */
    ByteString
    getHostNameBytes();

    /**
     * <pre>
     * process metric list
     * </pre>
     *
     * <code>repeated .ADBCC.agent.ProcessMetricSnapshot.ProcessMetric metrics = 5;</code>
     */
    List<ProcessMetricSnapshot.ProcessMetric>
            getMetricsList();
    /**
     * <pre>
     * process metric list
     * </pre>
     *
     * <code>repeated .ADBCC.agent.ProcessMetricSnapshot.ProcessMetric metrics = 5;</code>
     */
    ProcessMetricSnapshot.ProcessMetric getMetrics(int index);
    /**
     * <pre>
     * process metric list
     * </pre>
     *
     * <code>repeated .ADBCC.agent.ProcessMetricSnapshot.ProcessMetric metrics = 5;</code>
     */
    int getMetricsCount();
    /**
     * <pre>
     * process metric list
     * </pre>
     *
     * <code>repeated .ADBCC.agent.ProcessMetricSnapshot.ProcessMetric metrics = 5;</code>
     */
    List<? extends ProcessMetricSnapshot.ProcessMetricOrBuilder>
    getMetricsOrBuilderList();
    /**
     * <pre>
     * process metric list
     * </pre>
     *
     * <code>repeated .ADBCC.agent.ProcessMetricSnapshot.ProcessMetric metrics = 5;</code>
     */
    ProcessMetricSnapshot.ProcessMetricOrBuilder getMetricsOrBuilder(
            int index);
}
