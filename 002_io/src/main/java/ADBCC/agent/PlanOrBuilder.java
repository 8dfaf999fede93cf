package ADBCC.agent;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read view shared by Plan and its builder. The plan tree comes as one flat list of nodes, and the
 * order of that list is the order on the wire. getPlannerValue returns the raw enum number as
 * received. getPlanner maps it to Plan.Planner, and a number this schema does not know becomes
 * UNRECOGNIZED rather than failing. text and compressedText are separate fields, and nothing here
 * keeps them consistent. Each string also has a Bytes getter holding its UTF-8 encoding. Unset
 * strings read as empty.
 */
public interface PlanOrBuilder extends
        // @@protoc_insertion_point(interface_extends:ADBCC.agent.Plan)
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
     * <code>bool isAnalyzed = 2;</code>
     *
     * @return The isAnalyzed.
     */
    boolean getIsAnalyzed();

    /**
     * <pre>
     * all the nodes on plan tree
     * </pre>
     *
     * <code>repeated .ADBCC.agent.Plan.Node plan = 3;</code>
     */
    List<Plan.Node>
            getPlanList();
    /**
     * <pre>
     * all the nodes on plan tree
     * </pre>
     *
     * <code>repeated .ADBCC.agent.Plan.Node plan = 3;</code>
     */
    Plan.Node getPlan(int index);
    /**
     * <pre>
     * all the nodes on plan tree
     * </pre>
     *
     * <code>repeated .ADBCC.agent.Plan.Node plan = 3;</code>
     */
    int getPlanCount();
    /**
     * <pre>
     * all the nodes on plan tree
     * </pre>
     *
     * <code>repeated .ADBCC.agent.Plan.Node plan = 3;</code>
     */
    List<? extends Plan.NodeOrBuilder>
    getPlanOrBuilderList();
    /**
     * <pre>
     * all the nodes on plan tree
     * </pre>
     *
     * <code>repeated .ADBCC.agent.Plan.Node plan = 3;</code>
     */
    Plan.NodeOrBuilder getPlanOrBuilder(
            int index);

    /**
     * <code>.ADBCC.agent.Plan.Planner planner = 4;</code>
     * @return The enum numeric value on the wire for planner.
     */
    int getPlannerValue();
    /**
     * <code>.ADBCC.agent.Plan.Planner planner = 4;</code>
     * @return The planner.
     */
    Plan.Planner getPlanner();

    /**
     * <pre>
     * text format
     * </pre>
     *
     * <code>string text = 10;</code>
     * @return The text.
     */
    String getText();
    /**
     * <pre>
     * text format
     * </pre>
     *
     * <code>string text = 10;</code>
     * @return The bytes for text.
     */
    ByteString
    getTextBytes();

    /**
     * <pre>
     * user name
     * </pre>
     *
     * <code>string username = 11;</code>
     * @return The username.
     */
    String getUsername();
    /**
     * <pre>
     * user name
     * </pre>
     *
     * <code>string username = 11;</code>
     * @return The bytes for username.
     */
    ByteString
    getUsernameBytes();

    /**
     * <pre>
     * database name
     * </pre>
     *
     * <code>string database = 12;</code>
     * @return The database.
     */
    String getDatabase();
    /**
     * <pre>
     * database name
     * </pre>
     *
     * <code>string database = 12;</code>
     * @return The bytes for database.
     */
    ByteString
    getDatabaseBytes();

    /**
     * <pre>
     * compressed full query text
     * </pre>
     *
     * <code>bytes compressedText = 20;</code>
     * @return The compressedText.
     */
    ByteString getCompressedText();
}
