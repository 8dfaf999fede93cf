/*
 * Holds a resource group name and cluster id alongside a criteria item in final fields. It serves
 * as the single input that ResourceGroupCommandsPredicateFactory unpacks.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.factory.dto;

public class ResourceGroupWrapper<T> {
    private final String groupName;
    private final int clusterId;
    private final T item;

    public String getGroupName() {
        return groupName;
    }

    public int getClusterId() {
        return clusterId;
    }

    public T getItem() {
        return item;
    }

    public ResourceGroupWrapper(final String groupName, final int clusterId, final T item) {
        this.groupName = groupName;
        this.clusterId = clusterId;
        this.item = item;
    }
}
