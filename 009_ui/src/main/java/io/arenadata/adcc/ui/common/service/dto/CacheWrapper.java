/*
 * Wraps a cached item with an updated flag that starts false. Only the flag can change after
 * construction; the item stays fixed.
 */
package io.arenadata.adcc.ui.common.service.dto;

/**
 * Cache wrapper
 */
public class CacheWrapper<T> {

    private final T item;
    private boolean updated;

    public CacheWrapper(final T item) {
        this.item = item;
        this.updated = false;
    }

    public T getItem() {
        return item;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(final boolean updated) {
        this.updated = updated;
    }
}
