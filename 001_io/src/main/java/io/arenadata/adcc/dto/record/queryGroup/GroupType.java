/*
 * Names the kinds of query group. Only SHORT exists, and its name is stored as a record's type
 * string.
 */
package io.arenadata.adcc.dto.record.queryGroup;

public enum GroupType {
    SHORT
}
