/*
 * Two roles; a server may publish either of them, both or neither.
 */
package io.arenadata.adcc.common.model.role;

/**
 * Roles a collector server can take. They travel as their names: in the server's roles metadata,
 * in DiscoveryModel.BackendServer roles and in the adcc.roles property.
 */
public enum ServerRole {
    QUERY,
    SYSTEM
}
