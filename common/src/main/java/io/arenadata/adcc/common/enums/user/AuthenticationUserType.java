/*
 * Enumerates the two ways a user can be authenticated, LOCAL and AD.
 */
package io.arenadata.adcc.common.enums.user;

/**
 * How a user of this application authenticated: as a local user or through LDAP (AD).
 */
public enum AuthenticationUserType {
    LOCAL,
    AD
}
