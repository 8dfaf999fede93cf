/*
 * A named SQL statement; enum constants get name() from Enum.
 */
package io.arenadata.adcc.service;

public interface QueryType {

    String getQuery();

    String name();

}
