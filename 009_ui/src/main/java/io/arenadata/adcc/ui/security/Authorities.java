/*
 * Holds the authority names used in role checks, each with the "ROLE_" prefix that Spring
 * Security's role convention expects. It also holds the "Access Denied" message text and two
 * grouped collections, one of query-viewing authorities and one of ADBM authorities. It is a
 * constants holder with a private constructor, so it cannot be instantiated.
 */
package io.arenadata.adcc.ui.security;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class Authorities {
    public static final String ACCESS_IS_DENIED_ERROR = "Access Denied";

    public static final String MANAGE_USERS = "ROLE_MANAGE_USERS";
    public static final String MANAGE_USER_SESSIONS = "ROLE_MANAGE_USER_SESSIONS";
    public static final String MANAGE_SETTINGS = "ROLE_MANAGE_SETTINGS";

    public static final String VIEW_ALL_QUERIES = "ROLE_VIEW_ALL_QUERIES";
    public static final String VIEW_SELF_QUERIES = "ROLE_VIEW_SELF_QUERIES";
    public static final String VIEW_SOME_QUERIES = "ROLE_VIEW_SOME_QUERIES";
    public static final String VIEW_AUDIT_PAGE = "ROLE_VIEW_AUDIT_PAGE";
    public static final String VIEW_JOBS_PAGES = "ROLE_VIEW_JOBS_PAGES";
    public static final String VIEW_INFORMATION_PAGE = "ROLE_VIEW_INFORMATION_PAGE";
    public static final String KILL_ALL_QUERIES = "ROLE_KILL_ALL_QUERIES";
    public static final String KILL_SELF_QUERIES = "ROLE_KILL_SELF_QUERIES";
    public static final String KILL_SOME_QUERIES = "ROLE_KILL_SOME_QUERIES";

    public static final String SYSTEM_API_CLUSTERS = "ROLE_SYSTEM_API_CLUSTERS";

    public static final String REASSIGN_QUERIES_RESOURCE_GROUP = "ROLE_REASSIGN_QUERIES_RESOURCE_GROUP";

    // Permissions for ADBM
    public static final String MANAGE_ADBM = "ROLE_MANAGE_ADBM";
    public static final String VIEW_JOBS_PAGES_ADBM = "ROLE_VIEW_JOBS_PAGES_ADBM";
    public static final String VIEW_INFORMATION_PAGE_ADBM = "ROLE_VIEW_INFORMATION_PAGE_ADBM";
    public static final String MANAGE_RESOURCE_GROUPS = "ROLE_MANAGE_RESOURCE_GROUPS";
    public static final String VIEW_CLUSTERS_ADBM = "ROLE_VIEW_CLUSTERS";

    //ROLE FOR ALL SESSIONS
    public static final String VIEW_SESSIONS = "ROLE_VIEW_SESSIONS";

    public static final String ADD_AUDIT = "ROLE_ADD_AUDIT";


    /**
     * List.of gives an immutable list that rejects null elements and keeps the order written here.
     */
    public static final Collection<String> VIEW_QUERY_AUTHORITIES = List.of(
            VIEW_ALL_QUERIES,
            VIEW_SOME_QUERIES,
            VIEW_SELF_QUERIES
    );

    /**
     * Set.of gives an immutable set and throws IllegalArgumentException at class initialization if
     * two entries are equal, so each constant added here must have a distinct value; its iteration
     * order is unspecified.
     */
    public static final Set<String> ADBM_AUTHORITIES = Set.of(
        MANAGE_ADBM,
        VIEW_JOBS_PAGES_ADBM,
        VIEW_INFORMATION_PAGE_ADBM,
        VIEW_CLUSTERS_ADBM
    );

    private Authorities() {
        // Do nothing
    }
}
