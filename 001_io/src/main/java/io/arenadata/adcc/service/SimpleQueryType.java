/*
 * Adds java.sql.Types codes for binding each statement's placeholders.
 */
package io.arenadata.adcc.service;

public interface SimpleQueryType extends QueryType {

    int[] getTypes();

}
