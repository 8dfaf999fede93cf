/*
 * Converts a lowerCamel request string such as "fooBar" to a ResourceGroupMetricType. It rewrites
 * the string to UPPER_UNDERSCORE ("FOO_BAR") and matches that against the constant names. The
 * accepted names and their lowerCamel display list are computed once per instance from the enum
 * constants.
 */
package io.arenadata.adcc.ui.common.converter;

import com.google.common.base.CaseFormat;

import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

public class StringToResourceGroupMetricTypeConverter implements Converter<String, ResourceGroupMetricType> {

    private final String availableMetrics = getAvailableMetricsForRequest();
    private final Collection<String> resourceGroupMetricNames = getResourceGroupMetricNames();

    @Override
    public ResourceGroupMetricType convert(String source) {
        // Guava splits the string at each uppercase letter, so "fooBar" becomes "FOO_BAR". A
        // source that is already in UPPER_UNDERSCORE is split differently and will not match.
        String metricNameInUpperUnderscore = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, source);
        // Checking the set before valueOf replaces valueOf's bare exception with a message that
        // lists the accepted lowerCamel names.
        if (!resourceGroupMetricNames.contains(metricNameInUpperUnderscore)) {
            throw new IllegalArgumentException(String.format("The specified metric [%s] does not exist for the resource group. Available values: [%s]",
                    source, availableMetrics));
        }
        return ResourceGroupMetricType.valueOf(metricNameInUpperUnderscore);
    }

    private Set<String> getResourceGroupMetricNames() {
        return Arrays.stream(ResourceGroupMetricType.values())
                .map(ResourceGroupMetricType::name)
                .collect(Collectors.toSet());
    }
    /**
     * The list is rendered in lowerCamel, the same form callers must send, so a constant FOO_BAR
     * is shown as "fooBar".
     */
    private String getAvailableMetricsForRequest() {
        return Arrays.stream(ResourceGroupMetricType.values())
                .map(type -> CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, type.name()))
                .collect(Collectors.joining(", "));
    }
}
