/*
 * Turns a short query group from a service model message into positional arguments for
 * QUERY_GROUP_CREATE. The static factory copies the group's ids, texts, plan and submit time and
 * fixes the type to SHORT. getArgs then orders these values with groupId near the end. Each record
 * starts with DEFAULT_RETRY_COUNT retries, which canRetry spends.
 */
package io.arenadata.adcc.dto.record.queryGroup;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.utils.Utils;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class QueryGroupBatchRecord implements BatchRecord {

    private final int groupId;
    private final long sqlId;
    private final int cluster;
    private final String database;
    private final Timestamp lastSubmitted;
    private final String queryText;
    private final byte[] compressedQueryText;
    private final String planText;
    private final byte[] compressedPlanText;
    private final String type;

    private int retryCount = DEFAULT_RETRY_COUNT;

    @Override
    public boolean canRetry() {
        return retryCount-- > 0;
    }

    @Override
    public Object[] getArgs() {
        // lastSubmitted appears twice, as the fourth and the eleventh value. So ten fields fill
        // eleven placeholders, with groupId and type in ninth and tenth place.
        return new Object[]{
            sqlId,
            cluster,
            database,
            lastSubmitted,
            queryText,
            compressedQueryText,
            planText,
            compressedPlanText,
            groupId,
            type,
            lastSubmitted
        };
    }

    @Override
    public QueryType getQueryType() {
        return PostgresQueryType.QUERY_GROUP_CREATE;
    }

    public static QueryGroupBatchRecord from(AdccServiceModel.ShortQueryGroup shortQueryGroup) {
        // Only the seconds part of submitted goes to Utils.convertToTimestamp. Both the plain and
        // compressed texts of the query and the plan are kept, with the byte strings copied into
        // new arrays by toByteArray.
        return new QueryGroupBatchRecord(
            shortQueryGroup.getGroupId(),
            shortQueryGroup.getSqlId(),
            shortQueryGroup.getCluster(),
            shortQueryGroup.getDatabase(),
            Utils.convertToTimestamp(shortQueryGroup.getSubmitted().getSec()),
            shortQueryGroup.getQueryText(),
            shortQueryGroup.getCompressedQueryText().toByteArray(),
            shortQueryGroup.getPlan().getText(),
            shortQueryGroup.getPlan().getCompressedText().toByteArray(),
            GroupType.SHORT.name()
        );
    }

}
