/*
 * Supplies the Eureka instance identity, host and lease settings from PropertyService, overriding
 * what PropertiesInstanceConfig would read itself.
 */
package io.arenadata.adcc.agent.eureka;

import com.netflix.appinfo.PropertiesInstanceConfig;

import io.arenadata.adcc.agent.utils.PropertyService;

import java.util.UUID;

public class ADCCPropertiesInstanceConfig extends PropertiesInstanceConfig {

    @Override
    public String getAppname() {
        return PropertyService.getProperty("eureka.name");
    }

    @Override
    public int getLeaseRenewalIntervalInSeconds() {
        // Both lease values must be set and numeric, since parseInt throws otherwise.
        return Integer.parseInt(PropertyService.getProperty("eureka.lease.renewalInterval"));
    }

    @Override
    public int getLeaseExpirationDurationInSeconds() {
        return Integer.parseInt(PropertyService.getProperty("eureka.lease.duration"));
    }

    @Override
    public String getInstanceId() {
        // Every call returns a new random UUID, so the id stays stable only where callers read it
        // once and keep it.
        return UUID.randomUUID().toString();
    }

    @Override
    public String getHostName(boolean refresh) {
        return PropertyService.getProperty("eureka.instance.hostname");
    }

    @Override
    public boolean isInstanceEnabledOnit() {
        // The instance is marked enabled for traffic as soon as it registers.
        return true;
    }

    @Override
    public boolean getSecurePortEnabled() {
        // The secure port follows the ssl.enabled flag and defaults to false.
        return PropertyService.getProperty("ssl.enabled", false);
    }

}
