/*
 * Describes one plan node of a query group as arguments for GROUP_PLAN_NODE_CREATE. The node is
 * identified by a composite key of group id and node id. Its own fields come first in getArgs and
 * the two key parts come last.
 */
package io.arenadata.adcc.dto.record.queryGroup;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor
@Getter
public class GroupPlanNodeBatchRecord implements BatchRecord {

    private final GroupPlanNodeKey key;
    private final Integer[] children;
    private final String nodeType;
    private final String relation;
    private final String schema;
    private final int sliceId;

    private int retryCount = DEFAULT_RETRY_COUNT;

    @Override
    public boolean canRetry() {
        // Starts at DEFAULT_RETRY_COUNT. Because of the post-decrement, that many calls return
        // true before one returns false.
        return retryCount-- > 0;
    }

    @Override
    public Object[] getArgs() {
        // The children array is passed as it is. The key parts are read straight from the fields
        // of the nested class.
        return new Object[]{
            children,
            nodeType,
            relation,
            schema,
            sliceId,
            key.groupId,
            key.nodeId,
        };
    }

    @Override
    public QueryType getQueryType() {
        return PostgresQueryType.GROUP_PLAN_NODE_CREATE;
    }

    /**
     * Value-based equals and hashCode over groupId and nodeId make two keys with the same pair,
     * such as (5, 3), equal. This lets the key work in hash-based collections.
     */
    @EqualsAndHashCode
    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    @RequiredArgsConstructor
    public static class GroupPlanNodeKey {

        @Getter
        int groupId;
        @Getter
        int nodeId;

    }

}
