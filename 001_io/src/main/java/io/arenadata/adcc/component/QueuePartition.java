/*
 * Stores objects in a fixed array guarded by one ReentrantLock, acting as a blocking buffer or,
 * with rewrite, as a ring that overwrites its oldest entries. put appends and signals notEmpty;
 * pollBatch takes all stored items oldest-first, clears the array and signals notFull, or returns
 * an empty array after maxWaitTimeMs. A null item, an interrupt or any other failure surfaces as
 * RuntimeException.
 */
package io.arenadata.adcc.component;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QueuePartition {
    public static final int MAX_WAIT_TIME = 1; // in milliseconds;

    private final Object[] items;
    private final Lock lock;
    private final Condition notEmpty;
    private final Condition notFull;
    /**
     * Next slot to fill; every access to it in this class happens while the lock is held.
     */
    private final AtomicInteger putIndex; // Atomic index for put
    @Getter
    private final boolean rewrite; // Flag to enable/disable rewriting
    private final int maxWaitTimeMs; // max wait time

    public QueuePartition(int capacity, boolean rewrite) {
        this(capacity, rewrite, MAX_WAIT_TIME);
    }

    public QueuePartition(int capacity, boolean rewrite, int maxWaitTimeMs) {
        this.rewrite = rewrite;
        // A non-positive wait falls back to MAX_WAIT_TIME.
        this.maxWaitTimeMs = maxWaitTimeMs > 0 ? maxWaitTimeMs : MAX_WAIT_TIME;
        this.lock = new ReentrantLock();
        this.notFull = lock.newCondition();
        this.notEmpty = lock.newCondition();
        this.items = new Object[capacity];
        this.putIndex = new AtomicInteger(0);
    }

    public boolean put(Object item) {
        lock.lock();
        try {
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            // Without rewrite, a full array blocks the caller until pollBatch clears it and
            // signals notFull.
            while (!rewrite && putIndex.get() == items.length) {
                notFull.await();
            }
            if (putIndex.get() >= items.length) {
                if (!rewrite) {
                    return false;
                }
                // With rewrite, writing wraps to slot 0: at capacity 3, puts of a, b, c, then d
                // leave [d,b,c] with putIndex 1.
                putIndex.set(0);
            }
            items[putIndex.getAndIncrement()] = item;
            notEmpty.signal();
            return true;
        } catch (Exception e) {
            log.error("Error put item: {}", e.getMessage());
            throw new RuntimeException("Error putting item into the array", e);
        } finally {
            lock.unlock();
        }
    }

    public Object[] pollBatch() {
        lock.lock();
        try {
            while (true) {
                if (putIndex.get() != 0) {
                    int currentPutIndex = putIndex.get();

                    // A non-null last slot means the array has filled since the last clear, so
                    // every slot is returned; otherwise only the first putIndex slots hold items.
                    int resultBatchSize = items[items.length - 1] == null ? currentPutIndex : items.length;
                    Object[] batch = new Object[resultBatchSize];

                    // After a wrap, slots from putIndex onward are older and are copied first, so
                    // [d,b,c] with putIndex 1 becomes [b,c,d].
                    if (currentPutIndex < resultBatchSize) {
                        int remainingItems = resultBatchSize - currentPutIndex;
                        System.arraycopy(items, currentPutIndex, batch, 0, remainingItems);
                        System.arraycopy(items, 0, batch, remainingItems, currentPutIndex);
                    } else {
                        System.arraycopy(items, 0, batch, 0, resultBatchSize);
                    }

                    Arrays.fill(items, 0, items.length, null);
                    putIndex.set(0);
                    notFull.signalAll();

                    return batch;
                } else if (!notEmpty.await(maxWaitTimeMs, TimeUnit.MILLISECONDS)) {
                    return new Object[]{};
                }
            }
        } catch (Throwable e) {
            log.error("Error poll batch: {}", e.getMessage());
            throw new RuntimeException("Error polling batch from the array", e);
        } finally {
            lock.unlock();
        }
    }
}
