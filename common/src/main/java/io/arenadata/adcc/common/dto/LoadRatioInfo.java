/*
 * Immutable holder: Lombok generates a getter per field and one constructor taking all six fields
 * in declaration order. Callers must pass requests, lastProcessedMessages, lastAt and then the
 * three detail maps, in that order.
 */
package io.arenadata.adcc.common.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Load of one instance as its counters show it: the requests counted so far, the responses since
 * the previous snapshot, when the last response was counted (epoch ms, null if none yet) and the
 * counts per message type.
 */
@Getter
@AllArgsConstructor
public class LoadRatioInfo {
    private final long requests;
    private final long lastProcessedMessages;
    private final Long lastAt;
    private final Map<String, Long> requestsDetails;
    private final Map<String, Long> responsesDetails;
    private final Map<String, Long> failedDetails;
}
