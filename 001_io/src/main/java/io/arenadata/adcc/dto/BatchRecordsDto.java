/*
 * Carries one collection per kind of batch record, so a mixed batch can travel as a single object.
 * The fields are private and final, Lombok generates a getter for each, and the constructor takes
 * all 18 collections in declaration order.
 */
package io.arenadata.adcc.dto;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.dto.record.NodeCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeMetricCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryErrorCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdatePlannerBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateResourceGroupBatchRecord;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.dto.record.WaitEventBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.GroupPlanNodeBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.QueryGroupBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.ShortQueryGroupStatisticBatchRecord;
import io.arenadata.adcc.dto.record.system.QueryClusterSpillBatchRecord;
import io.arenadata.adcc.dto.record.system.QuerySegmentSpillBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionCreateBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionUpdateBatchRecord;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * RequiredArgsConstructor builds its parameter list from the final fields in the order they are
 * declared, so moving a field changes the constructor signature for every caller.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Getter
public class BatchRecordsDto {
    /**
     * makeFinal fixes only the references: each collection is stored exactly as the caller passed
     * it and is not copied.
     */
    Collection<NodeMetricCreateBatchRecord> nodeMetricCreateBatchRecords;
    Collection<NodeCreateBatchRecord> nodeCreateBatchRecords;
    Collection<NodeUpdateBatchRecord> nodeUpdateBatchRecords;
    Collection<QueryCreateBatchRecord> queryCreateBatchRecords;
    Collection<QueryUpdateBatchRecord> queryUpdateBatchRecords;
    Collection<QueryUpdatePlannerBatchRecord> queryUpdatePlannerBatchRecords;
    Collection<QueryErrorCreateBatchRecord> queryErrorCreateBatchRecords;
    Collection<QueryUpdateResourceGroupBatchRecord> queryUpdateResourceGroupBatchRecords;
    Collection<TransactionCreateBatchRecord> transactionCreateBatchRecords;
    Collection<TransactionUpdateBatchRecord> transactionUpdateBatchRecords;
    /**
     * Unlike the other fields, this one is typed with the base BatchRecord, so it can hold records
     * of any subtype.
     */
    Collection<BatchRecord> systemMetricBatchRecords;
    Collection<QueryClusterSpillBatchRecord> queryClusterSpillBatchRecords;
    Collection<QuerySegmentSpillBatchRecord> querySegmentSpillBatchRecords;
    Collection<RelationStatisticBatchRecord> relationStatisticBatchRecords;
    Collection<QueryGroupBatchRecord> queryGroupBatchRecords;
    Collection<GroupPlanNodeBatchRecord> groupPlanNodeBatchRecords;
    Collection<ShortQueryGroupStatisticBatchRecord> shortQueryGroupStatisticBatchRecords;
    /**
     * This is the last constructor parameter. Lombok generates no null checks here, so any of
     * these collections is null if a caller passes null.
     */
    Collection<WaitEventBatchRecord> waitEventBatchRecords;

}
