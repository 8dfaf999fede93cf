package io.arenadata.adcc.common;

public interface CommonConstants {
    int SYSTEM_METRICS_BUCKET_SIZE_SEC = 5;
    int SYSTEM_METRICS_BUCKET_SAFE_RANGE = 2;
    /**
     * These values are passed as setting names, so spelling and case must match the server's and
     * the driver's.
     */
    String POSTGRES_STATEMENT_TIMEOUT_PARAM_NAME = "statement_timeout";
    // stands for how long one query remains in the resource queue
    // as soon as timeout expires, query aborted by the system
    String GP_RESOURCE_GROUP_QUEUING_TIMEOUT = "gp_resource_group_queuing_timeout";
    // driver parameter for optimization of running batch INSERTs
    String REWRITE_BATCHED_INSERTS = "reWriteBatchedInserts";
}
