/*
 * Implementers declare, as a set of StorageVersion constants, which storage versions they handle.
 */
package io.arenadata.common;

import java.util.Set;

/**
 * A component that works only with some storage versions; ComponentProxySupport picks one per
 * cluster by them.
 */
public interface StorageVersionDependent {

    Set<StorageVersion> getSupportedVersions();
}
