/*
 * Enumerates three authentication sources: DATABASE, LDAP and SYSTEM.
 */
package io.arenadata.adcc.ui.security;

public enum AuthType {
    DATABASE,
    LDAP,
    SYSTEM
}
