/*
 * Plugs two request interceptors and four string converters into Spring MVC. The AdbmInterceptor
 * is built here from the router and properties, while the endpoint version interceptor arrives as
 * a bean. Each interceptor runs only on requests whose path matches its patterns.
 */
package io.arenadata.adcc.ui.configuration;

import io.arenadata.adcc.ui.common.annotation.EndpointVersionInterceptor;
import io.arenadata.adcc.ui.common.converter.StringToClusterConnectionSortColumnNameConverter;
import io.arenadata.adcc.ui.common.converter.StringToClusterMonitoringTypeColumnNameConverter;
import io.arenadata.adcc.ui.common.converter.StringToResourceGroupMetricTypeConverter;
import io.arenadata.adcc.ui.common.converter.StringToResourceGroupSortColumnNameConverter;
import io.arenadata.adcc.ui.configuration.properties.AdbmProperties;
import io.arenadata.adcc.ui.domains.adbm.interceptor.AdbmInterceptor;
import io.arenadata.adcc.ui.domains.adbm.service.RequestRouter;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

    private final RequestRouter requestRouter;
    private final AdbmProperties adbmProperties;
    private final EndpointVersionInterceptor endpointVersionInterceptor;

    public WebConfig(
            final RequestRouter requestRouter,
            final AdbmProperties adbmProperties,
            final EndpointVersionInterceptor endpointVersionInterceptor) {
        this.requestRouter = requestRouter;
        this.adbmProperties = adbmProperties;
        this.endpointVersionInterceptor = endpointVersionInterceptor;
    }

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // The pattern is built from the configured prefix, so a prefix of adbm matches any path
        // containing /adbm/api/ at any depth; changing the prefix changes which requests are
        // routed.
        registry.addInterceptor(new AdbmInterceptor(requestRouter, adbmProperties))
                .addPathPatterns(String.format("/**/%s/api/**", adbmProperties.getPrefix()));
        // Covers the resource group and resource group config endpoints under any cluster path.
        registry.addInterceptor(endpointVersionInterceptor)
                .addPathPatterns("/**/api/clusters/**/resource-groups/**",
                        "/**/api/clusters/**/resource-groups-configs/**");
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // These converters let request parameters given as strings bind straight to the typed
        // metric, sort column and monitoring type values used by controllers.
        registry.addConverter(new StringToResourceGroupMetricTypeConverter());
        registry.addConverter(new StringToResourceGroupSortColumnNameConverter());
        registry.addConverter(new StringToClusterConnectionSortColumnNameConverter());
        registry.addConverter(new StringToClusterMonitoringTypeColumnNameConverter());
    }
}
