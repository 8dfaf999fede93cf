/*
 * Authenticated token for a system user that carries a cluster name. Its role id list is always
 * the single value 0.
 */
package io.arenadata.adcc.ui.security.authtoken;

import io.arenadata.adcc.ui.security.AuthType;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;

public class SystemUserAuthenticationToken extends CustomAuthenticationToken {

    private final String clusterName;

    public SystemUserAuthenticationToken(
            Object principal,
            Object credentials,
            Collection<? extends GrantedAuthority> authorities,
            AuthType authType,
            String clusterName
    ) {
        // List.of(0) is immutable, so callers of getRoleIds cannot change it.
        super(principal, credentials, authorities, authType, List.of(0));
        this.clusterName = clusterName;
    }

    public String getClusterName() {
        return clusterName;
    }
}
