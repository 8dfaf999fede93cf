/*
 * Reads the ADBM server instances from the registry through RegisteredInstances.getUp and turns
 * each into a base URL, returning an unmodifiable list.
 */
package io.arenadata.grpc.components;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.model.ApplicationNames;

import java.util.Collection;

/**
 * Base URLs of the ADBM servers (ADBM_SERVER) that are UP: their registered home page URL without
 * a trailing "/", so that a request path starting with "/" can be appended.
 */
public class AdbmProvider {

  private final EurekaClient eurekaClient;

  public AdbmProvider(EurekaClient eurekaClient) {
    this.eurekaClient = eurekaClient;
  }

  public Collection<String> getComponents() {
    return RegisteredInstances.getUp(eurekaClient, ApplicationNames.ADBM_SERVER).stream()
        .map(InstanceInfo::getHomePageUrl)
        .map(url -> url.endsWith("/") ? url.substring(0, url.length() - 1) : url)
        .toList();
  }
}
