package io.arenadata.adcc.ui.common.utils;

import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.security.authtoken.SystemUserAuthenticationToken;

import java.util.Collection;
import java.util.Objects;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * Class serves as container for methods which perform validation from controllers
 */
@Component
public class ControllerValidationUtils {

    private final ClusterService clusterService;
    private final SystemUserDao systemUserDao;

    /**
     * Check whether host name is valid
     *
     * @param clusterId cluster ID
     * @param hostName  hostname
     */
    public void validateHostName(int clusterId, String hostName) {
        // Fails with IllegalArgumentException unless hostName is one of the cluster's hosts.
        Collection<String> clusterHosts = clusterService.getClusterHosts(clusterId);
        if (!clusterHosts.contains(hostName)) {
            throw new IllegalArgumentException(String.format("Host name %s does not exist in ADB cluster with " +
                    "clusterId = %d", hostName, clusterId));
        }
    }

    /**
     * Check user authority
     */
    public static void checkRights(final UserDetails loggedUser, final String authority) {
        // Passes when any of the user's authorities equals the given one.
        if (Utils.getAuthoritiesFromUserDetails(loggedUser).stream().noneMatch(authority::equals)) {
            throw new AccessDeniedException("Access Denied");
        }
    }

    /**
     * Check user authority
     */
    public static void checkRights(final UserDetails loggedUser, final Collection<String> authority) {
        // Passes when the user holds at least one of the listed authorities. An empty collection
        // always denies.
        if (Utils.getAuthoritiesFromUserDetails(loggedUser).stream().noneMatch(authority::contains)) {
            throw new AccessDeniedException("Access Denied");
        }
    }

    /**
     * Verifies authentication which is used for system endpoints:
     * the current authentication must be a system user token of the requested cluster
     * and the system user must exist for that cluster
     *
     * @param clusterNameFromRequest  contains the cluster name taken from the request
     * @return true if verification passed
     */
    public boolean verifyAuthenticationForSystemEndpoints(String clusterNameFromRequest) throws AuthenticationException {
        Authentication authentication = SecurityUtils.getAuthentication();

        // A null or non-system authentication fails the instanceof test and returns false.
        if (authentication instanceof SystemUserAuthenticationToken systemUserAuthenticationToken) {
            // The checks short-circuit, so the DAO lookup runs only after a non-null cluster name
            // matches the token's cluster.
            return Objects.nonNull(clusterNameFromRequest)
                && clusterNameFromRequest.equals(systemUserAuthenticationToken.getClusterName())
                && systemUserDao.get(authentication.getName(), clusterNameFromRequest).isPresent();
        }
        return false;
    }

    public ControllerValidationUtils(final ClusterService clusterService, final SystemUserDao systemUserDao) {
        this.clusterService = clusterService;
        this.systemUserDao = systemUserDao;
    }
}
