/*
 * Extends the base counters so that every inc or add also stamps the time from
 * CommonConfiguration.SYSTEM_CLOCK; the base class does the counting itself.
 */
package io.arenadata.adcc.common.service.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.service.ExtendedCounterService;

/**
 * Counters that also remember when any of them last counted. The extended value is that moment in
 * epoch milliseconds, or null before the first count. Resetting a counter does not change it.
 */
public class CounterServiceLastAtImpl<K> extends AbstractCounterServiceImpl<K> implements ExtendedCounterService<K, Long> {

    /**
     * volatile so that readers on other threads see the latest stamp; one field serves all keys,
     * so it tells when some counter last moved, not which one.
     */
    private volatile Long lastAt;

    @Override
    public void inc(K key) {
        super.inc(key);
        lastAt = CommonConfiguration.SYSTEM_CLOCK.millis();
    }

    @Override
    public void add(K key, long value) {
        super.add(key, value);
        lastAt = CommonConfiguration.SYSTEM_CLOCK.millis();
    }

    @Override
    public Long getExtendedValue() {
        return lastAt;
    }
}
