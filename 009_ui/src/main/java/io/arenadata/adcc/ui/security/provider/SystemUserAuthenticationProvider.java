/*
 * Authenticates system users scoped to the cluster named in the ADCC_CLUSTER_NAME request header.
 * The header value is URL-decoded, the user is looked up by name and cluster, and the raw password
 * is checked against the stored encoded one with the PasswordEncoder. A match yields a
 * SystemUserAuthenticationToken that carries the upper-cased authorities as roles, along with the
 * cluster name.
 */
package io.arenadata.adcc.ui.security.provider;

import io.arenadata.adcc.ui.common.utils.SessionUtils;
import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;
import io.arenadata.adcc.ui.security.AuthType;
import io.arenadata.adcc.ui.security.authtoken.SystemUserAuthenticationToken;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class SystemUserAuthenticationProvider implements AuthenticationProvider {

    private static final String CLUSTER_NAME_HEADER = "ADCC_CLUSTER_NAME";

    private final SystemUserDao systemUserDao;
    private final PasswordEncoder passwordEncoder;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        final String username = authentication.getName();
        final String password = (String) authentication.getCredentials();

        // Decodes the header as UTF-8 URL encoding, so "my%20cluster" or "my+cluster" looks up the
        // cluster "my cluster".
        Optional<String> clusterName = SessionUtils.getHeaderByName(CLUSTER_NAME_HEADER)
                .map(val -> URLDecoder.decode(val, StandardCharsets.UTF_8));

        // Returns null rather than throwing when the header is missing, the user is unknown or the
        // password does not match. Spring's ProviderManager treats null as this provider
        // abstaining and moves on to the next provider.
        return clusterName.flatMap(cluster -> systemUserDao.get(username, cluster)
                .filter(user -> passwordEncoder.matches(password, user.getPassword()))
                .map(user -> {
                    UserDetails userDetails = User.builder()
                            .username(username)
                            .password(password)
                            .roles(getRoles(user))
                            .build();
                    return new SystemUserAuthenticationToken(userDetails, userDetails.getPassword(),
                            userDetails.getAuthorities(), AuthType.SYSTEM, cluster);
                })).orElse(null);
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return aClass.equals(UsernamePasswordAuthenticationToken.class);
    }

    /**
     * Upper-cases each stored authority. The builder then adds the ROLE_ prefix, so "viewer"
     * becomes ROLE_VIEWER.
     */
    private String[] getRoles(SystemUserEntity systemUserEntity) {
        return Stream.of(systemUserEntity.getAuthorities())
                .map(String::toUpperCase)
                .toArray(String[]::new);
    }
}
