/*
 * Immutable carrier of an item plus the cluster id, username and database that access checks
 * compare against the logged user. QueryAuthorityUtils hands back the item only after one of those
 * checks passes.
 */
package io.arenadata.adcc.ui.common.service.dto;

/**
 * Dto for checking rights
 *
 * @param <T> type for checking
 */
public class CheckRightsDto<T> {

    private final T item;

    private final int clusterId;

    private final String username;

    private final String database;

    public T getItem() {
        return item;
    }

    public int getClusterId() {
        return clusterId;
    }

    public String getUsername() {
        return username;
    }

    public String getDatabase() {
        return database;
    }

    public CheckRightsDto(final T item, final int clusterId, final String username, final String database) {
        this.item = item;
        this.clusterId = clusterId;
        this.username = username;
        this.database = database;
    }

}
