/*
 * Holds the string names of request parameters and entity attributes, grouped by feature area.
 * CriteriaPredicateFactoryUtils, for example, uses TAGS as the attribute path for tag predicates.
 * Several values repeat across groups, among them username, sessionId, lxid, backendId and
 * clusterId, so constants from different groups can be used interchangeably as strings. A change
 * to one of these constants does not change its duplicates.
 */
package io.arenadata.adcc.ui.common.utils;

/**
 * Constants that describe parameter names for different type of objects
 */
public final class ParamNameConstants {

    /**
     * General purpose names
     */
    public static final String SCHEMA = "schema";
    public static final String RELATION = "relation";
    public static final String CLUSTER_NAME = "clusterName";
    public static final String CLUSTER_ID = "clusterId";
    public static final String CLUSTER = "cluster";
    /**
     * The constant is named CLUSTER_ARCHIVED, but its value is just "archived".
     */
    public static final String CLUSTER_ARCHIVED = "archived";
    public static final String DATABASE = "database";
    /**
     * Differs from DATABASE only by the trailing s, so the two are easy to swap by mistake.
     */
    public static final String DATABASES = "databases";


    /**
     * Role management params
     */
    public static final String USERNAME_PARAM_NAME = "username";
    public static final String ROLE_ID_PARAM_NAME = "roleId";
    public static final String GROUP_ID_PARAM_NAME = "groupId";
    public static final String GROUP_NAME_PARAM_NAME = "groupName";

    /**
     * Resource queues management params
     */
    public static final String SUBMITTED_PARAM_NAME = "submitted";
    public static final String LABEL_PARAM_NAME = "label";
    public static final String RUNNING_PARAM_NAME = "running";
    public static final String QUEUED_PARAM_NAME = "queued";

    /**
     * Session manager params
     */
    public static final String QUERY_ID_PARAM_NAME = "queryId";
    /**
     * Differs from QUERY_ID_PARAM_NAME only in letter case ("queryid" versus "queryId"), so a
     * case-sensitive lookup treats them as distinct.
     */
    public static final String QUERY_ID_NATIVE_PARAM_NAME = "queryid";
    public static final String QUERY_TEXT_PARAM_NAME = "queryText";
    public static final String QUERY_SESSION_ID_PARAM_NAME = "sessionId";
    public static final String QUERY_COMMENT_PARAM_NAME = "comment";
    public static final String STATUS_PARAM_NAME = "status";
    public static final String RUN_AT_PARAM_NAME = "runAt";
    public static final String FINISH_AT_PARAM_NAME = "finishAt";
    /**
     * The constant is named PLANNER_TYPE, but its value is "planner".
     */
    public static final String PLANNER_TYPE = "planner";

    /**
     * Transactions manager params
     */
    public static final String TRANSACTION_ID_PARAM_NAME = "transactionId";
    /**
     * Its value "startTime" carries no transaction prefix, unlike the constant's name.
     */
    public static final String TRANSACTION_START_TIME_PARAM_NAME = "startTime";
    public static final String TRANSACTION_BACKEND_ID_PARAM_NAME = "backendId";
    public static final String TRANSACTION_LXID_PARAM_NAME = "lxid";
    public static final String TRANSACTION_PID_PARAM_NAME = "pid";
    public static final String RESOURCE_GROUP_PARAM_NAME = "resourceGroup";
    public static final String TRANSACTION_TMID_PARAM_NAME = "tmId";
    /**
     * Has the same value as QUERY_SESSION_ID_PARAM_NAME and CLUSTER_SESSION_SESSION_ID_PARAM_NAME.
     */
    public static final String TRANSACTION_SESSION_ID_PARAM_NAME = "sessionId";
    public static final String CCNT_PARAM_NAME = "ccnt";
    /**
     * Has the same values as the TRANSACTION_LXID and TRANSACTION_BACKEND_ID constants, lxid and
     * backendId.
     */
    public static final String LXID_PARAM_NAME = "lxid";
    public static final String BACKEND_ID_PARAM_NAME = "backendId";

    /**
     * Common fields
     */
    public static final String SQL_ID = "sqlId";
    /**
     * CriteriaPredicateFactoryUtils reads this attribute as the JSONB column that tag predicates
     * search.
     */
    public static final String TAGS = "tags";
    public static final String LAST_SUBMITTED = "lastSubmitted";


    /**
     * Logs manager params
     */
    public static final String TIME_PARAM_NAME = "time";
    /**
     * Has the same value as USERNAME_PARAM_NAME and CLUSTER_SESSION_USERNAME_PARAM_NAME.
     */
    public static final String USER_PARAM_NAME = "username";
    public static final String SESSION_PARAM_NAME = "session";
    public static final String HOST_PARAM_NAME = "host";
    public static final String TYPE_PARAM_NAME = "type";
    public static final String AUTH_TYPE_PARAM_NAME = "authType";
    public static final String RESULT_PARAM_NAME = "result";

    /**
     * Cluster session manager params
     */
    public static final String CLUSTER_SESSION_CLUSTER_ID_PARAM_NAME = "clusterId";
    public static final String CLUSTER_SESSION_SESSION_ID_PARAM_NAME = "sessionId";
    /**
     * Its value is "state", not a name that includes session.
     */
    public static final String CLUSTER_SESSION_SESSION_STATE_PARAM_NAME = "state";
    public static final String CLUSTER_SESSION_USERNAME_PARAM_NAME = "username";
    public static final String CLUSTER_SESSION_QUERY_TEXT_PARAM_NAME = "queryText";
    public static final String CLUSTER_SESSION_APPLICATION_NAME_PARAM_NAME = "applicationName";
    public static final String CLUSTER_SESSION_SESSION_START_PARAM_NAME = "sessionStart";

    public static final String CLUSTER_SESSION_WAITING_REASON_PARAM_NAME = "waitingReason";
    public static final String CLUSTER_SESSION_WAITING_FOR_SESSION_ID_PARAM_NAME = "waitingForSessionId";

    /**
     * Home section
     */
    public static final String JOB_NAME_PARAM_NAME = "jobName";
    public static final String JOB_GROUP_PARAM_NAME = "jobGroup";
    public static final String HOST_ID_PARAM_NAME = "hostId";
    public static final String START_DATE_PARAM_NAME = "startDate";

    /**
     * Security config related params
     */
    public static final String SECURITY_CONFIG_DEFAULT_TYPE = "default";
    /**
     * Throws, so even a reflective call cannot create an instance of this class.
     */
    private ParamNameConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
