/*
 * Factory for batching queues of a given capacity; withNonBlocking uses the PartitionBatchingQueue
 * constructor as create.
 */
package io.arenadata.adcc.component;

public interface BatchingQueueFactory {

    static BatchingQueueFactory withNonBlocking() {
        return PartitionBatchingQueue::new;
    }

    <T> BatchingQueue<T> create(int capacity);

}
