/*
 * Holds a load ratio read back together with the length of the window its counts cover. The six
 * snapshot values go unchanged to the LoadRatioInfo constructor, and only intervalSec is kept
 * here.
 */
package io.arenadata.adcc.common.dto;

import java.util.Map;

import lombok.Getter;

/**
 * A load ratio as read back from an instance's registry metadata: the published snapshot plus the
 * interval, in seconds, that its response count covers.
 */
@Getter
public class LoadRatioInfoDto extends LoadRatioInfo {
    /**
     * Boxed, so it may be null when no interval was read; nothing in this class checks it.
     */
    private final Integer intervalSec;

    public LoadRatioInfoDto(long requests, long lastProcessedMessages, Long lastAt,
                            Map<String, Long> requestsDetails, Map<String, Long> responsesDetails,
                            Map<String, Long> failedDetails, Integer intervalSec) {
        super(requests, lastProcessedMessages, lastAt, requestsDetails, responsesDetails, failedDetails);
        this.intervalSec = intervalSec;
    }
}
