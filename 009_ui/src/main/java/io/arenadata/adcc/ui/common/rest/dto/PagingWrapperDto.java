/*
 * Pairs a total count with one page of items; nothing ties the count to the page's size, so it can
 * report the full result size.
 */
package io.arenadata.adcc.ui.common.rest.dto;

import java.util.Collection;

/**
 * Paging wrapper DTO
 */
public class PagingWrapperDto<T> {
    private final long count;
    private final Collection<T> items;

    public long getCount() {
        return count;
    }

    public Collection<T> getItems() {
        return items;
    }

    public PagingWrapperDto(final long count, final Collection<T> items) {
        this.count = count;
        this.items = items;
    }
}
