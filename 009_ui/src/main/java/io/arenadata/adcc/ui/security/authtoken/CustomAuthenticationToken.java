/*
 * Username/password authentication token that also carries an AuthType and a collection of role
 * ids. Both are stored exactly as passed, without a copy.
 */
package io.arenadata.adcc.ui.security.authtoken;

import io.arenadata.adcc.ui.security.AuthType;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class CustomAuthenticationToken extends UsernamePasswordAuthenticationToken {

    private final AuthType authType;
    private final Collection<Integer> roleIds;

    public CustomAuthenticationToken(
            Object principal, Object credentials, AuthType authType, final Collection<Integer> roleIds
    ) {
        // The two-argument super constructor leaves the token unauthenticated. Use it for login
        // attempts before a provider has checked them.
        super(principal, credentials);
        this.authType = authType;
        this.roleIds = roleIds;
    }

    public CustomAuthenticationToken(
            Object principal,
            Object credentials,
            Collection<? extends GrantedAuthority> authorities,
            AuthType authType,
            final Collection<Integer> roleIds
    ) {
        // The super constructor that takes authorities marks the token authenticated. Use it for
        // the result a provider returns.
        super(principal, credentials, authorities);
        this.authType = authType;
        this.roleIds = roleIds;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public Collection<Integer> getRoleIds() {
        return roleIds;
    }
}
