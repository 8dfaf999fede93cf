/*
 * Lists the resource group metric types, each with the default value passed to fillDataCollection
 * for points that have no data. The CPU kinds default to a Double 0.0 and the rest to an Integer
 * 0.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

public enum ResourceGroupMetricType {
    CPU(0d),
    MEMORY_USED(0),
    MEMORY_AVAILABLE(0),
    MEMORY_QUOTA_USED(0),
    MEMORY_QUOTA_AVAILABLE(0),
    MEMORY_SHARED_USED(0),
    MEMORY_SHARED_AVAILABLE(0),
    CPU_USAGE(0d),
    MEMORY_USAGE(0),
    VMEM_USAGE(0),
    ;

    private final Number defaultValue;

    ResourceGroupMetricType(Number defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Number getDefaultValue() {
        return this.defaultValue;
    }


}
