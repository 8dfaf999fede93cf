/*
 * Stores one metric counters message through the DAO: the timestamp converted from epoch seconds,
 * the cluster, and the transaction and query counts.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.dao.MetricCountersDao;
import io.arenadata.adcc.service.MetricCountersService;
import io.arenadata.adcc.utils.Utils;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MetricCountersServiceImpl implements MetricCountersService {

    private final MetricCountersDao dao;

    @Override
    public void add(final AdccServiceModel.MetricCounters request) {
        dao.add(Utils.convertToTimestamp(request.getDatetimeSec()), request.getCluster(),
                request.getTransactionCount(), request.getQueryCount());
    }
}
