/*
 * Contract for objects that expose an id of generic type and a name.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

public interface IdentifiableName<T> {

    T getId();

    String getName();
}
