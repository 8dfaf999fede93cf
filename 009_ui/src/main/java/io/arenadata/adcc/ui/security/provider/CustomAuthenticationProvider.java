/*
 * Authenticates a username and password by trying LDAP first and then falling back to database
 * credentials, and throws BadCredentialsException when neither path yields roles. The LDAP path
 * maps the user's directory groups to role ids, each with its authority names. The database path
 * asks UserSecurityService for role names and reads the stored role id. Both paths end in
 * getAuthentication, which builds a Spring User principal and wraps it in a
 * CustomAuthenticationToken that records how the user was authenticated and which role ids apply.
 */
package io.arenadata.adcc.ui.security.provider;

import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.AbstractLdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.UserSecurityService;
import io.arenadata.adcc.ui.security.AuthType;
import io.arenadata.adcc.ui.security.authtoken.CustomAuthenticationToken;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CustomAuthenticationProvider implements AuthenticationProvider {
    private final AdminDao adminDao;
    private final UserDao userDao;
    private final LdapService ldapService;
    private final UserSecurityService userSecurityService;

    @Override
    public Authentication authenticate(final Authentication authentication) {

        final String username = authentication.getName();
        final String password = authentication.getCredentials().toString();

        // LDAP wins whenever getRolesByLdap returns a non-empty map. orElseGet defers the database
        // check, so it runs only when LDAP yields nothing.
        return getRolesByLdap(username, password)
                .map(
                        rolesFromLDAP -> {
                            // Flattens every role's authority set into one list without removing
                            // repeats. For example, {1:[read], 2:[read, write]} gives three names,
                            // with read appearing twice.
                            List<String> roleNames =
                                    rolesFromLDAP.values().stream()
                                            .flatMap(Collection::stream)
                                            .collect(Collectors.toList());
                            // The map's key set supplies the role ids recorded on the token.
                            return getAuthentication(
                                    username,
                                    password,
                                    roleNames,
                                    AuthType.LDAP,
                                    rolesFromLDAP.keySet());
                        })
                .orElseGet(
                        () -> userSecurityService
                                .getRoles(username, password)
                                .map(
                                        rolesFromDB -> {
                                            Optional<UserEntity> userEntity = userDao.get(username);
                                            // The user's stored role id becomes the token's single
                                            // role id.
                                            Integer roleId = userEntity.get().getRoleId();
                                            return getAuthentication(
                                                    username,
                                                    password,
                                                    rolesFromDB,
                                                    AuthType.DATABASE,
                                                    List.of(roleId));
                                        })
                                .orElseThrow(
                                        () -> new BadCredentialsException("Bad credentials")));
    }

    /**
     * Finds the LDAP user with these credentials, loads the role-linked entries for that user's
     * group ids, and groups them by role id into a set of authority names per role. Groups that
     * share a role id merge into one set: two groups with role 3 and authorities [a, b] and [b, c]
     * give {3: {a, b, c}}. An empty map, meaning no group of the user maps to a role, becomes an
     * empty Optional so that authentication falls through to the database.
     */
    private Optional<Map<Integer, Set<String>>> getRolesByLdap(
            final String userName, final String password) {
        return ldapService
                .findUser(userName, password)
                .map(
                        user -> {
                            final Collection<LdapGroupWithRoleEntity> ldapGroupsWithRole =
                                    adminDao.getLdapGroupsWithRole(user.getGroupIds());
                            return ldapGroupsWithRole.stream()
                                    .collect(
                                            Collectors.groupingBy(
                                                    AbstractLdapGroupEntity::getRoleId,
                                                    Collectors.collectingAndThen(
                                                            Collectors.toList(),
                                                            list -> {
                                                                return list.stream()
                                                                        .flatMap(
                                                                                entity -> {
                                                                                    return Stream
                                                                                            .of(
                                                                                                    entity
                                                                                                            .getRole()
                                                                                                            .getAuthorities());
                                                                                })
                                                                        .collect(
                                                                                Collectors
                                                                                        .toUnmodifiableSet());
                                                            })));
                        })
                .filter(roles -> !roles.isEmpty());
    }

    /**
     * Upper-cases each role name before User.builder().roles, which prefixes it with ROLE_, so
     * "admin" becomes the authority ROLE_ADMIN. The builder rejects any name that already starts
     * with ROLE_. The password is kept both in the principal and as the token credentials.
     */
    private Authentication getAuthentication(
            final String username,
            final String password,
            final Collection<String> roles,
            final AuthType authType,
            final Collection<Integer> roleIds) {
        final UserDetails principal =
                User.builder()
                        .username(username)
                        .password(password)
                        .roles(
                                roles.stream()
                                        .map(String::toUpperCase)
                                        .toArray(String[]::new))
                        .build();

        return new CustomAuthenticationToken(
                principal, password, principal.getAuthorities(), authType, roleIds);
    }

    /**
     * Claims only tokens whose class is exactly UsernamePasswordAuthenticationToken, so subclasses
     * are not matched.
     */
    @Override
    public boolean supports(final Class<?> aClass) {
        return aClass.equals(UsernamePasswordAuthenticationToken.class);
    }
}
