/*
 * Times a Supplier or Runnable in milliseconds and hands the duration to a consumer. By default
 * the consumer writes a debug log line labelled with the given tag or, when no tag is given, with
 * the block's toString.
 */
package io.arenadata.adcc.ui.common.utils;

import java.util.function.LongConsumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class serves as container for methods to calculate time spent on specific operations
 */
public class MeasureUtil {
    private final static Logger log = LoggerFactory.getLogger(MeasureUtil.class);

    private final static String DEBUG_EXPRESSION = "[{}] duration {} ms";

    public static <T> T measureMs(Supplier<T> block) {
        return measureMs(block, duration -> log.debug(DEBUG_EXPRESSION, block, duration));
    }

    public static <T> T measureMs(Supplier<T> block, String tag) {
        return measureMs(block, duration -> log.debug(DEBUG_EXPRESSION, tag, duration));
    }

    /**
     * Reports the duration from finally, so it is recorded even when the block throws, and the
     * exception still propagates to the caller.
     */
    public static <T> T measureMs(Supplier<T> block, LongConsumer durationConsumer) {
        // currentTimeMillis follows the system clock, so a clock adjustment during the block skews
        // the measured duration.
        long start = System.currentTimeMillis();
        try {
            return block.get();
        } finally {
            durationConsumer.accept(System.currentTimeMillis() - start);
        }
    }

    public static void measureMs(Runnable block) {
        measureMs(block, duration -> log.debug(DEBUG_EXPRESSION, block, duration));
    }

    public static void measureMs(Runnable block, String tag) {
        measureMs(block, duration -> log.debug(DEBUG_EXPRESSION, tag, duration));
    }

    public static void measureMs(Runnable block, LongConsumer durationConsumer) {
        long start = System.currentTimeMillis();
        try {
            block.run();
        } finally {
            durationConsumer.accept(System.currentTimeMillis() - start);
        }
    }

    private MeasureUtil() {}
}
