/*
 * Declares how callers hand node, query, transaction, spill, statistic, query-group and wait-event
 * records to a queue, and how a consumer takes them back out as a BatchRecordsDto through poll.
 * Producers call the typed methods as records appear, and a consumer calls poll. Only the
 * signatures are fixed here, so capacity, ordering and behaviour when nothing is queued are left
 * to each implementation.
 */
package io.arenadata.adcc.component;

import io.arenadata.adcc.dto.BatchRecordsDto;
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

public interface MetricQueue {
  void nodeMetricCreate(NodeMetricCreateBatchRecord nodeMetricCreateRecord);

  /**
   * Takes a whole collection of node records in one call, as addRelationStatistic and
   * addWaitEvents also do, while every other record kind is passed one at a time.
   */
  void nodeCreate(Collection<NodeCreateBatchRecord> nodeCreateRecords);

  void nodeUpdate(NodeUpdateBatchRecord nodeUpdateRecord);

  void queryCreate(QueryCreateBatchRecord queryCreateRecord);

  void queryUpdate(QueryUpdateBatchRecord queryUpdateRecord);

  void queryUpdatePlanner(QueryUpdatePlannerBatchRecord queryUpdatePlannerRecord);

  void queryErrorCreate(QueryErrorCreateBatchRecord queryErrorCreateRecord);

  void queryUpdateResourceGroup(QueryUpdateResourceGroupBatchRecord queryUpdateResourceGroupRecord);

  void transactionCreate(TransactionCreateBatchRecord transactionCreateRecord);

  void transactionUpdate(TransactionUpdateBatchRecord transactionUpdateRecord);

  /**
   * Accepts the base BatchRecord type, so any record subtype fits here, unlike the other methods,
   * each of which is bound to one concrete record class.
   */
  void addSystemMetric(BatchRecord systemMetricRecord);

  void addQueryClusterSpills(QueryClusterSpillBatchRecord queryClusterSpillRecord);

  void addQuerySegmentSpills(QuerySegmentSpillBatchRecord querySegmentSpillRecord);

  void addRelationStatistic(final Collection<RelationStatisticBatchRecord> relationStatisticRecords);

  void addQueryGroup(QueryGroupBatchRecord queryGroupRecord);

  void addGroupPlanNode(GroupPlanNodeBatchRecord groupPlanNodeRecord);

  void addShortQueryGroupStatistic(ShortQueryGroupStatisticBatchRecord shortQueryGroupStatisticRecord);

  void addWaitEvents(Collection<WaitEventBatchRecord> waitEventRecords);

  /**
   * The only read operation; it returns records gathered in a BatchRecordsDto rather than the
   * separate record types the adders accept.
   */
  BatchRecordsDto poll();
}
