package ADBCC.agent;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read view shared by Query and its builder. Only queryId, stamp and vxid have has-methods. Unset
 * strings read as empty, and unset numbers and flags read as 0 or false, the same as values
 * explicitly set to those. segRole is marked deprecated but still occupies field 11 and is still
 * readable. getSegRoleValue returns the raw number. getSegRole maps numbers this schema does not
 * know to UNRECOGNIZED. The field numbers have gaps (2, 10, 11, 20, 30 to 38, 40), and each number
 * is the field's identity on the wire. A new field needs a number not listed here, and existing
 * numbers must not be reassigned. text and compressedText are independent fields, and no rule
 * relating them is enforced here. Each string has a Bytes getter with its UTF-8 encoding. sqlId is
 * the only 64-bit number.
 */
public interface QueryOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.Query)
        MessageOrBuilder {

    /**
     * <code>.ADBCC.agent.QueryId queryId = 1;</code>
     *
     * @return Whether the queryId field is set.
     */
    boolean hasQueryId();
    /**
     * <code>.ADBCC.agent.QueryId queryId = 1;</code>
     *
     * @return The queryId.
     */
    QueryId getQueryId();
    /**
     * <code>.ADBCC.agent.QueryId queryId = 1;</code>
     */
    QueryIdOrBuilder getQueryIdOrBuilder();

    /**
     * <pre>
     * whether submited to master or locally planned on coordinator
     * </pre>
     *
     * <code>bool locallyPlanned = 2;</code>
     * @return The locallyPlanned.
     */
    boolean getLocallyPlanned();

    /**
     * <pre>
     * which seg the query slice belongs to
     * </pre>
     *
     * <code>int32 segId = 10;</code>
     * @return The segId.
     */
    int getSegId();

    /**
     * <pre>
     * master or segment
     * </pre>
     *
     * <code>.ADBCC.agent.GpRole segRole = 11 [deprecated = true];</code>
     * @return The enum numeric value on the wire for segRole.
     * @deprecated ADBCC.agent.Query.segRole is deprecated.
     */
    @Deprecated int getSegRoleValue();
    /**
     * <pre>
     * master or segment
     * </pre>
     *
     * <code>.ADBCC.agent.GpRole segRole = 11 [deprecated = true];</code>
     * @return The segRole.
     * @deprecated ADBCC.agent.Query.segRole is deprecated.
     */
    @Deprecated GpRole getSegRole();

    /**
     * <pre>
     * first saw timestamp of this query
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 20;</code>
     *
     * @return Whether the stamp field is set.
     */
    boolean hasStamp();
    /**
     * <pre>
     * first saw timestamp of this query
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 20;</code>
     *
     * @return The stamp.
     */
    TimeStamp getStamp();
    /**
     * <pre>
     * first saw timestamp of this query
     * </pre>
     *
     * <code>.ADBCC.agent.TimeStamp stamp = 20;</code>
     */
    TimeStampOrBuilder getStampOrBuilder();

    /**
     * <pre>
     * process id
     * </pre>
     *
     * <code>int32 pid = 30;</code>
     * @return The pid.
     */
    int getPid();

    /**
     * <pre>
     * user name
     * </pre>
     *
     * <code>string username = 31;</code>
     * @return The username.
     */
    String getUsername();
    /**
     * <pre>
     * user name
     * </pre>
     *
     * <code>string username = 31;</code>
     * @return The bytes for username.
     */
    ByteString
    getUsernameBytes();

    /**
     * <pre>
     * database name
     * </pre>
     *
     * <code>string database = 32;</code>
     * @return The database.
     */
    String getDatabase();
    /**
     * <pre>
     * database name
     * </pre>
     *
     * <code>string database = 32;</code>
     * @return The bytes for database.
     */
    ByteString
    getDatabaseBytes();

    /**
     * <pre>
     * resource group name
     * </pre>
     *
     * <code>string resource_group = 33;</code>
     * @return The resourceGroup.
     */
    String getResourceGroup();
    /**
     * <pre>
     * resource group name
     * </pre>
     *
     * <code>string resource_group = 33;</code>
     * @return The bytes for resourceGroup.
     */
    ByteString
    getResourceGroupBytes();

    /**
     * <pre>
     * resource queue name
     * </pre>
     *
     * <code>string resource_queue = 34;</code>
     * @return The resourceQueue.
     */
    String getResourceQueue();
    /**
     * <pre>
     * resource queue name
     * </pre>
     *
     * <code>string resource_queue = 34;</code>
     * @return The bytes for resourceQueue.
     */
    ByteString
    getResourceQueueBytes();

    /**
     * <pre>
     * text
     * </pre>
     *
     * <code>string text = 35;</code>
     * @return The text.
     */
    String getText();
    /**
     * <pre>
     * text
     * </pre>
     *
     * <code>string text = 35;</code>
     * @return The bytes for text.
     */
    ByteString
    getTextBytes();

    /**
     * <pre>
     * transaction id
     * </pre>
     *
     * <code>.ADBCC.agent.Vxid vxid = 36;</code>
     *
     * @return Whether the vxid field is set.
     */
    boolean hasVxid();
    /**
     * <pre>
     * transaction id
     * </pre>
     *
     * <code>.ADBCC.agent.Vxid vxid = 36;</code>
     *
     * @return The vxid.
     */
    Vxid getVxid();
    /**
     * <pre>
     * transaction id
     * </pre>
     *
     * <code>.ADBCC.agent.Vxid vxid = 36;</code>
     */
    VxidOrBuilder getVxidOrBuilder();

    /**
     * <pre>
     * compressed query text
     * </pre>
     *
     * <code>bytes compressedText = 37;</code>
     * @return The compressedText.
     */
    ByteString getCompressedText();

    /**
     * <pre>
     * SQLid
     * </pre>
     *
     * <code>int64 sqlId = 38;</code>
     * @return The sqlId.
     */
    long getSqlId();

    /**
     * <pre>
     * query tags
     * </pre>
     *
     * <code>string tags = 40;</code>
     * @return The tags.
     */
    String getTags();
    /**
     * <pre>
     * query tags
     * </pre>
     *
     * <code>string tags = 40;</code>
     * @return The bytes for tags.
     */
    ByteString
    getTagsBytes();
}
