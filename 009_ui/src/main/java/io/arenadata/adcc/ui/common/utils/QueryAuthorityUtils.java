package io.arenadata.adcc.ui.common.utils;

import io.arenadata.adcc.ui.common.service.dto.CheckRightsDto;
import io.arenadata.adcc.ui.security.Authorities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Query visibility rules built on the ROLE_VIEW_ALL_QUERIES, ROLE_VIEW_SOME_QUERIES and
 * ROLE_VIEW_SELF_QUERIES authority strings.
 */
public class QueryAuthorityUtils {

    /**
     * Check if user can see query of session statistics he selected
     *
     * @param authorities      user authorities
     * @param userDbNames      database names associated with user
     * @param clusterId        cluster id from query data
     * @param requestedDbNames database name from query data
     */
    public static boolean isAllowedByUserDbNames(final Collection<String> authorities,
                                                 final Map<Integer, Collection<String>> userDbNames,
                                                 final Integer clusterId,
                                                 final String requestedDbNames) {
        // A cluster missing from userDbNames gives an empty set, so the result is false.
        return authorities.contains("ROLE_VIEW_SOME_QUERIES") &&
                userDbNames.getOrDefault(clusterId, Collections.emptySet())
                        .contains(requestedDbNames);
    }

    /**
     * Check if user can see only own queries
     *
     * @param loggedUser    logged user
     * @param authorities   logged user authorities
     * @param queryUsername username associated with query data
     */
    public static boolean isAllowedOnlySelfQueries(final UserDetails loggedUser,
                                                   final Collection<String> authorities,
                                                   final String queryUsername) {
        // Requires both a matching username and ROLE_VIEW_SELF_QUERIES. A null queryUsername gives
        // false.
        return loggedUser.getUsername().equals(queryUsername) &&
                authorities.contains("ROLE_VIEW_SELF_QUERIES");
    }

    /**
     * Check if user can see all queries
     *
     * @param authorities logged user authorities
     */
    public static boolean isAllowedAllQueries(Collection<String> authorities) {
        return authorities.contains("ROLE_VIEW_ALL_QUERIES");
    }

    /**
     * Check if user has rights of queries view
     *
     * @param userDbNames user database names
     * @param loggedUser  logged user
     * @param supplier    checking wrapper
     * @param <T>         type of checking
     */
    public static <T> Optional<T> checkRights(final Map<Integer, Collection<String>> userDbNames,
                                              final UserDetails loggedUser,
                                              final Supplier<CheckRightsDto<T>> supplier) {

        List<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);

        // Without any view-query authority the user is denied before the supplier is called.
        if (authorities.stream().anyMatch(Authorities.VIEW_QUERY_AUTHORITIES::contains)) {
            // Full access returns empty without calling the supplier. Empty also comes back when
            // the dto's item is null, so empty does not mean not found.
            if (isAllowedAllQueries(authorities)) {
                return Optional.empty();
            } else {
                // The supplier is called at most once, here. A null dto becomes
                // IllegalArgumentException.
                CheckRightsDto<T> dto = Optional.ofNullable(supplier.get())
                        .orElseThrow(() -> new IllegalArgumentException("The requested data does not exist"));
                // Access is granted if either the database-name rule or the self-only rule holds.
                if (!isAllowedByUserDbNames(authorities, userDbNames, dto.getClusterId(), dto.getDatabase()) &&
                        !isAllowedOnlySelfQueries(loggedUser, authorities, dto.getUsername())) {
                    throw new AccessDeniedException("VIEW_ALL_QUERIES authority required");
                } else {
                    return Optional.ofNullable(dto.getItem());
                }
            }
        } else {
            throw new AccessDeniedException("Access Denied");
        }
    }

    private QueryAuthorityUtils() {
    }
}
