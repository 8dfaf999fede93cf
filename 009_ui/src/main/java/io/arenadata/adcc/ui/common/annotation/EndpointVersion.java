package io.arenadata.adcc.ui.common.annotation;

import io.arenadata.common.StorageVersion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies compatible cluster versions for an endpoint
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EndpointVersion {
    /**
     * Compatible cluster versions
     *
     * @return Supported cluster versions
     */
    StorageVersion[] version();

    /**
     * Path variable that matches the clusterId of the endpoint
     *
     * @return Path variable that stores clusterId
     */
    String clusterIdPath() default "clusterId";
}
