/*
 * Batches a stream lazily: the source's iterator is wrapped by one that fills a fresh list on each
 * next call, and that iterator is turned back into a sequential stream.
 */
package io.arenadata.adcc.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Static helper only; the private constructor blocks instances.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BatchIterator {

    /**
     * Splits the stream into consecutive lists of batchSize elements; the last one may be shorter.
     */
    public static <T> Stream<List<T>> batchStreamOf(final Stream<T> stream, final int batchSize) {
        final Iterator<T> source = stream.iterator();
        final Iterator<List<T>> batches = new Iterator<>() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public List<T> next() {
                if (!source.hasNext()) {
                    throw new NoSuchElementException();
                }
                final List<T> batch = new ArrayList<>(batchSize);
                // With seven elements and batchSize 3 this yields [1,2,3], [4,5,6] and then [7].
                while (batch.size() < batchSize && source.hasNext()) {
                    batch.add(source.next());
                }
                return batch;
            }
        };
        // The size is unknown and no characteristics are given, since the batch count is never
        // computed in advance.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(batches, 0), false);
    }
}
