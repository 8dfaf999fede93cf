/*
 * Maps the numeric packet type to the protobuf class used to parse it: the type value is the array
 * index, so type 0 is TransactionStatus and type 11 is Empty. Reordering or inserting entries
 * changes the meaning of every later type number.
 */
package io.arenadata.adcc.agent.ulp;

import ADBCC.agent.LockSnapshot;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillAggregateSnapshot;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;

// Utils for using ULP protocol
public class UlpUtils {
    public static final Class[] PACKET_TYPE_TO_CLASS = new Class[]{
            TransactionStatus.class,
            Query.class,
            Query.QueryStatus.class,
            Plan.class,
            Plan.Node.NodeStatus.class,
            Plan.Node.NodeMetric.class,
            Plan.Node.NodeStatusMetric.class,
            SpillSnapshot.class,
            SpillAggregateSnapshot.class,
            LockSnapshot.class,
            TransactionResourceGroup.class,
            Empty.class
    };

    private UlpUtils() {
    }
}
