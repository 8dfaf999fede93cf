/*
 * Rounds a time down to a 5-second bucket and saves that bucket, then also saves the past minute
 * and past hour aggregates when the bucket lands on those boundaries; each callback has its own
 * try block, so one failing save does not stop the later ones.
 */
package io.arenadata.adcc.scheduler.service.impl;

import java.time.LocalDateTime;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractStatisticService {

    /**
     * Сохраняет 5-секундный бакет, а на границе минуты и часа - агрегаты за прошедшую минуту и час
     */
    protected void save(LocalDateTime now,
                        Consumer<LocalDateTime> bucketFunc,
                        BiConsumer<LocalDateTime, LocalDateTime> minuteFunc,
                        BiConsumer<LocalDateTime, LocalDateTime> hourFunc) {
        // Example: 12:00:03.7 gives bucket 12:00:00, which triggers minute window 11:59–12:00 and,
        // as the minute is 0, hour window 11:00–12:00; 12:00:07 gives 12:00:05 and only the bucket
        // runs.
        LocalDateTime bucketTime = now.minusSeconds(now.getSecond() % 5L).withNano(0);
        try {
            bucketFunc.accept(bucketTime);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (bucketTime.getSecond() == 0) {
            LocalDateTime nowWithoutSeconds = now.withSecond(0).withNano(0);
            try {
                minuteFunc.accept(nowWithoutSeconds.minusMinutes(1), nowWithoutSeconds);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            if (now.getMinute() == 0) {
                try {
                    hourFunc.accept(nowWithoutSeconds.minusHours(1), nowWithoutSeconds);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }
    }
}
