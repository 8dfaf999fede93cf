/*
 * Converts a lowerCamel request string to a ResourceGroupSortColumnNames constant. The string is
 * rewritten to UPPER_UNDERSCORE and compared with the constant names. Both the set of names and
 * the list shown in error messages are built once per instance.
 */
package io.arenadata.adcc.ui.common.converter;

import com.google.common.base.CaseFormat;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupSortColumnNames;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

public class StringToResourceGroupSortColumnNameConverter implements Converter<String, ResourceGroupSortColumnNames> {

    private final String availableMetrics = getAvailableMetricsForRequest();
    private final Collection<String> resourceGroupMetricNames = getResourceGroupSortColumnNames();

    @Override
    public ResourceGroupSortColumnNames convert(String source) {
        // For example, "fooBar" becomes "FOO_BAR", which must equal a constant's name() for the
        // lookup to succeed.
        String sortColumnNameInUpperUnderscore = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, source);
        if (!resourceGroupMetricNames.contains(sortColumnNameInUpperUnderscore)) {
            throw new IllegalArgumentException(String.format("The specified sort column [%s] does not exist. Available values: [%s]",
                    source, availableMetrics));
        }
        // valueOf cannot fail here, because the set check above already confirmed the name exists.
        return ResourceGroupSortColumnNames.valueOf(sortColumnNameInUpperUnderscore);
    }

    private Set<String> getResourceGroupSortColumnNames() {
        return Arrays.stream(ResourceGroupSortColumnNames.values())
                .map(ResourceGroupSortColumnNames::name)
                .collect(Collectors.toSet());
    }
    private String getAvailableMetricsForRequest() {
        // The values shown in the error are derived from getValue(), whereas matching in convert
        // uses name(). Each value is rewritten from UPPER_UNDERSCORE to lowerCamel before it is
        // joined.
        return Arrays.stream(ResourceGroupSortColumnNames.values())
                .map(type -> CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, type.getValue()))
                .collect(Collectors.joining(", "));
    }
}
