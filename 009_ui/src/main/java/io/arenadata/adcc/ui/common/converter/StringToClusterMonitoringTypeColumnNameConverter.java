/*
 * Converts a request string to a ClusterMonitoringTypeColumnName by exact lookup on each
 * constant's getValue(). The map and the comma-separated list of accepted values are built once,
 * when the instance is created, from the enum constants. An unknown string produces an
 * IllegalArgumentException that names the accepted values.
 */
package io.arenadata.adcc.ui.common.converter;

import io.arenadata.adcc.common.enums.cluster.ClusterMonitoringTypeColumnName;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

public class StringToClusterMonitoringTypeColumnNameConverter implements Converter<String, ClusterMonitoringTypeColumnName> {
    private final String availableMonitoringValue = getAvailableSortForRequest();
    private final Map<String, ClusterMonitoringTypeColumnName> clusterMonitoringTypeColumnNameMap = getClusterConnectionSortColumnNames();

    @Override
    public ClusterMonitoringTypeColumnName convert(String source) {
        // The lookup is an exact, case-sensitive key match, with no trimming or case folding of
        // the source.
        if (!clusterMonitoringTypeColumnNameMap.containsKey(source)) {
            throw new IllegalArgumentException(String.format("The specified monitoring type column [%s] does not exist. Available values: [%s]",
                    source, availableMonitoringValue));
        }
        return clusterMonitoringTypeColumnNameMap.get(source);
    }

    private Map<String, ClusterMonitoringTypeColumnName> getClusterConnectionSortColumnNames() {
        // Two constants with the same getValue() would make toMap throw IllegalStateException
        // while the converter is being constructed.
        return Arrays.stream(ClusterMonitoringTypeColumnName.values())
                .collect(Collectors.toMap(ClusterMonitoringTypeColumnName::getValue, Function.identity()));
    }
    private String getAvailableSortForRequest() {
        return  Arrays.stream(ClusterMonitoringTypeColumnName.values())
                .map(ClusterMonitoringTypeColumnName::getValue)
                .collect(Collectors.joining(", "));
    }
}
