/*
 * Double-buffers items across two fixed-size QueuePartition instances, both in rewrite mode, so
 * adds never block and a full partition overwrites its oldest items. Adds always go to the current
 * write partition, and pollBatch swaps roles so that the partition just being filled is drained
 * while new items land in the other.
 */
package io.arenadata.adcc.component;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PartitionBatchingQueue<T> implements BatchingQueue<T> {
    private final WriteReadPair writeReadPair;

    public PartitionBatchingQueue(int partitionSize) {
        this.writeReadPair = new WriteReadPair(
                new QueuePartition(partitionSize, true),
                new QueuePartition(partitionSize, true)
        );
    }

    @Override
    public void addAll(Collection<T> items) {
        items.forEach(this::add);
    }

    @Override
    public void add(T item) {
        writeReadPair.getWrite().put(item);
    }

    @Override
    public List<T> pollBatch() {
        writeReadPair.swap();
        Object[] polledBatch = writeReadPair.getRead().pollBatch();
        if (polledBatch.length == 0) {
            // If the swapped-in partition yields nothing after its short wait, the roles are
            // swapped back and the other partition is drained, picking up items added to it since
            // the first swap; each empty attempt can wait up to the partition timeout.
            writeReadPair.swap();
            polledBatch = writeReadPair.getRead().pollBatch();
        }
        // Arrays.asList wraps the polled array as a fixed-size list, and the cast to T[] is
        // unchecked because of erasure.
        return Arrays.asList((T[]) polledBatch);
    }

    private static class WriteReadPair {
        private final AtomicReference<QueuePartition> write;
        private final AtomicReference<QueuePartition> read;

        private WriteReadPair(QueuePartition writePartition, QueuePartition readPartition) {
            this.write = new AtomicReference<>(writePartition);
            this.read = new AtomicReference<>(readPartition);
        }

        public QueuePartition getWrite() {
            return write.get();
        }

        public QueuePartition getRead() {
            return read.get();
        }

        public void swap() {
            // Moves the current write partition into read and puts the partition that getAndSet
            // returns from read into write.
            write.set(read.getAndSet(write.get()));
        }
    }
}
