package io.arenadata.adcc.ui.common.transformer;

/**
 * Service for transform objects
 *
 * @param <I> data source
 * @param <O> transformed data
 */
public interface Transformer<I, O> {
    /**
     * Execute transformation
     */
    O transform(I input);
}
