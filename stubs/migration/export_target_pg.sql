-- STAND-IN, pg profile only: the unique keys that the export's ON CONFLICT clauses name (a PostgreSQL
-- target); applied after export_target.sql. Idempotent.
CREATE UNIQUE INDEX IF NOT EXISTS cluster_key ON adcc.cluster (id);
CREATE UNIQUE INDEX IF NOT EXISTS query_key ON adcc.query (query_id);
CREATE UNIQUE INDEX IF NOT EXISTS query_error_key ON adcc.query_error (id);
CREATE UNIQUE INDEX IF NOT EXISTS cluster_query_metric_key ON adcc.cluster_query_metric (query_id);
CREATE UNIQUE INDEX IF NOT EXISTS transaction_key ON adcc.transaction (txn_id);
CREATE UNIQUE INDEX IF NOT EXISTS audit_auth_key ON adcc.audit_auth (id);
CREATE UNIQUE INDEX IF NOT EXISTS audit_auth_adb_key ON adcc.audit_auth_adb (auth_id);
CREATE UNIQUE INDEX IF NOT EXISTS audit_operation_key ON adcc.audit_operation (id);
CREATE UNIQUE INDEX IF NOT EXISTS session_key ON adcc.session (cluster_id, sess_id, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS relation_statistic_key
    ON adcc.relation_statistic (date, cluster, database, schema, relation, username);
CREATE UNIQUE INDEX IF NOT EXISTS resgroup_config_audit_key ON adcc.resgroup_config_audit (cluster_id, group_id, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS resgroup_status_key ON adcc.resgroup_status (cluster_id, group_id, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS resgroup_status_per_segment_key
    ON adcc.resgroup_status_per_segment (cluster_id, group_id, hostname, segment_id, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS resgroup_status_v7_key ON adcc.resgroup_status_v7 (cluster_id, group_id, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS resgroup_status_per_host_v7_key
    ON adcc.resgroup_status_per_host_v7 (cluster_id, group_id, hostname, datetime);
CREATE UNIQUE INDEX IF NOT EXISTS wait_key ON adcc.wait (wait_id);
