package io.arenadata.adcc.common.service.impl;

/**
 * Counters keyed by string.
 */
public class StringCounterServiceImpl extends AbstractCounterServiceImpl<String> {
}
