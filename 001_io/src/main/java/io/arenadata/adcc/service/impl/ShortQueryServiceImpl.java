/*
 * Stores a short-query group by queuing one group record, one plan-node record per plan node keyed
 * by group id and node id, and one statistic record per user statistic, all stamped with the
 * group's submission time. While walking the plan and statistics it feeds a Relations accumulator
 * with the schema-qualified relations and per-user counts. Relation statistic records are queued
 * last because Relations can build them only after both lists have been read.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.GroupPlanNodeBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.QueryGroupBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.ShortQueryGroupStatisticBatchRecord;
import io.arenadata.adcc.service.ShortQueryService;
import io.arenadata.adcc.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ShortQueryServiceImpl implements ShortQueryService {
    private final MetricQueue metricQueue;

    @Override
    public void saveShortQueryGroup(AdccServiceModel.ShortQueryGroup shortQueryGroup) {
        // The group record goes in before its plan nodes and statistics that refer to its group
        // id.
        metricQueue.addQueryGroup(QueryGroupBatchRecord.from(shortQueryGroup));
        final var relations = new Relations(shortQueryGroup.getCluster(), shortQueryGroup.getDatabase());
        shortQueryGroup.getPlan().getPlanList().forEach(node -> {
            final var groupPlanNode = new GroupPlanNodeBatchRecord(
                    new GroupPlanNodeBatchRecord.GroupPlanNodeKey(shortQueryGroup.getGroupId(), node.getNodeId()),
                    node.getChildrenList().toArray(new Integer[0]),
                    node.getNodeType(),
                    node.getRelation(),
                    node.getRelationSchema(),
                    node.getSliceId()
            );
            metricQueue.addGroupPlanNode(groupPlanNode);
            relations.addRelation(node.getRelationSchema(), node.getRelation());
        });

        shortQueryGroup.getStatisticList().forEach(statistic -> {
            final var shortQueryGroupStatisticBatchRecord = new ShortQueryGroupStatisticBatchRecord(
                    shortQueryGroup.getGroupId(),
                    statistic.getTotalCount(),
                    statistic.getDurationAvg(),
                    statistic.getUsername(),
                    Utils.convertToTimestamp(shortQueryGroup.getSubmitted().getSec())
            );
            metricQueue.addShortQueryGroupStatistic(shortQueryGroupStatisticBatchRecord);
            relations.addUser(statistic.getUsername(), statistic.getTotalCount());
        });
        metricQueue.addRelationStatistic(relations.getRecords());
    }

    @RequiredArgsConstructor
    private static class Relations {
        private final int cluster;
        private final String database;
        private final Set<Relation> relations = new HashSet<>();
        private final Map<String, Integer> users = new HashMap<>();

        public void addRelation(String schema, String name) {
            // Plan nodes lacking a relation or schema contribute nothing, and the set keeps a
            // relation that several nodes touch only once.
            if (Strings.isEmpty(name) || Strings.isEmpty(schema)) {
                return;
            }
            relations.add(new Relation(schema, name));
        }

        public void addUser(String username, int count) {
            // A repeated username overwrites the earlier count instead of adding to it.
            users.put(username, count);
        }

        @SuppressWarnings("DuplicatedCode")
        public Collection<RelationStatisticBatchRecord> getRecords() {
            return users.entrySet()
                    .stream()
                    .flatMap(countForUser -> relations.stream()
                            .flatMap(relation -> IntStream.range(0, countForUser.getValue())
                                    .mapToObj(n -> new RelationStatisticBatchRecord(
                                            cluster,
                                            database,
                                            countForUser.getKey(),
                                            relation.schema,
                                            relation.name
                                    ))))
                    .toList();
        }

        /**
         * Record equality on schema and name is what lets the HashSet drop duplicate relations.
         */
        private record Relation(String schema, String name) {
        }
    }
}
