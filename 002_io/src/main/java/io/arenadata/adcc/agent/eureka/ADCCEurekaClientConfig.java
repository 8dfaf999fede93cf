/*
 * Gives the Eureka client its registry fetch interval and server URLs from PropertyService instead
 * of the library's default property source.
 */
package io.arenadata.adcc.agent.eureka;

import com.netflix.discovery.DefaultEurekaClientConfig;

import io.arenadata.adcc.agent.utils.PropertyService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ADCCEurekaClientConfig extends DefaultEurekaClientConfig {

    @Override
    public int getRegistryFetchIntervalSeconds() {
        PropertyService.getProperty("");
        // Integer.parseInt throws if the property is missing or not a number.
        return Integer.parseInt(PropertyService.getProperty("eureka.client.registry-fetch-interval-seconds"));
    }

    @Override
    public List<String> getEurekaServerServiceUrls(String myZone) {
        String serviceUrls = PropertyService.getProperty("eureka.serviceUrl.default");
        // Splits on commas and drops the whitespace around them, so "a , b" yields two URLs; a
        // missing property yields an empty list, and the zone argument is ignored.
        return serviceUrls != null ? Arrays.asList(serviceUrls.split("\\s*,\\s*")) : Collections.emptyList();
    }

}
