/*
 * Converts a request string to a ClusterConnectionExtendedSortColumnName by exact match against
 * each constant's getValue(). Both the lookup map and the comma-joined list of accepted values are
 * built once per instance from the enum constants. convert only reads them, so an instance can be
 * shared. An unknown string causes an IllegalArgumentException that lists every accepted value.
 */
package io.arenadata.adcc.ui.common.converter;

import io.arenadata.adcc.common.enums.cluster.ClusterConnectionExtendedSortColumnName;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

public class StringToClusterConnectionSortColumnNameConverter implements Converter<String, ClusterConnectionExtendedSortColumnName> {
    private final String availableSort = getAvailableSortForRequest();
    private final Map<String, ClusterConnectionExtendedSortColumnName> clusterConnectionExtendedSortColumnNameMap = getClusterConnectionSortColumnNames();

    @Override
    public ClusterConnectionExtendedSortColumnName convert(String source) {
        // Matching is exact and case-sensitive on getValue(), so a differently cased value is
        // rejected.
        if (!clusterConnectionExtendedSortColumnNameMap.containsKey(source)) {
            throw new IllegalArgumentException(String.format("The specified sort column [%s] does not exist. Available values: [%s]",
                    source, availableSort));
        }
        return clusterConnectionExtendedSortColumnNameMap.get(source);
    }

    private Map<String, ClusterConnectionExtendedSortColumnName> getClusterConnectionSortColumnNames() {
        // Collectors.toMap throws IllegalStateException if two constants share a getValue(), so
        // that failure would surface when the converter is constructed.
        return Arrays.stream(ClusterConnectionExtendedSortColumnName.values())
                .collect(Collectors.toMap(ClusterConnectionExtendedSortColumnName::getValue, Function.identity()));
    }
    private String getAvailableSortForRequest() {
       return  Arrays.stream(ClusterConnectionExtendedSortColumnName.values())
                .map(ClusterConnectionExtendedSortColumnName::getValue)
                .collect(Collectors.joining(", "));
    }
}
