-- STAND-IN for the migration service's schema of an export target (008_scheduler's export job): the
-- tables in schema adcc that the export writes, written from the export's INSERT statements. Both
-- profiles (adb, pg) get these tables; the pg profile also gets export_target_pg.sql (the unique keys
-- its ON CONFLICT clauses name). Idempotent, so every update request can apply it again.
CREATE SCHEMA IF NOT EXISTS adcc;

CREATE TABLE IF NOT EXISTS adcc.cluster (
    id      integer,
    name    varchar(255),
    version integer
);

CREATE TABLE IF NOT EXISTS adcc.query (
    query_id       bigint,
    status         varchar(32),
    pid            integer,
    submitted      timestamp,
    run_at         timestamp,
    finish_at      timestamp,
    username       varchar(255),
    database       varchar(255),
    resource_group varchar(255),
    planner        varchar(32),
    querytext      text,
    plantext       text,
    session_id     integer,
    cluster_id     integer,
    queued_time    bigint,
    run_time       bigint,
    sql_id         bigint,
    tags           jsonb
);

CREATE TABLE IF NOT EXISTS adcc.query_error (
    id       bigint,
    query_id bigint,
    seg_id   integer,
    slice_id integer,
    message  text
);

CREATE TABLE IF NOT EXISTS adcc.cluster_query_metric (
    query_id               bigint,
    spill                  bigint,
    spill_abs_seg          bigint,
    spill_skew             double precision,
    spill_hosts            bigint,
    spill_skew_abs_seg     double precision,
    spill_hosts_abs        bigint,
    cpu_usage_percent_avg  double precision,
    cpu_usage_percent_skew double precision,
    cpu_usage_percent_sum  double precision,
    read_bytes_avg         double precision,
    read_bytes_max         bigint,
    read_bytes_skew        double precision,
    read_bytes_sum         bigint,
    write_bytes_avg        double precision,
    write_bytes_max        bigint,
    write_bytes_skew       double precision,
    write_bytes_sum        bigint,
    mem_avg                double precision,
    mem_max                bigint,
    mem_skew               double precision,
    mem_sum                bigint,
    vmem_avg               double precision,
    vmem_max               bigint,
    vmem_skew              double precision,
    vmem_sum               bigint,
    cpu_usage_total        bigint,
    read_bytes_total       bigint,
    write_bytes_total      bigint,
    cpu_per_proc           double precision
);

CREATE TABLE IF NOT EXISTS adcc.transaction (
    txn_id         bigint,
    status         varchar(32),
    pid            integer,
    start_time     timestamp,
    end_time       timestamp,
    username       varchar(255),
    database       varchar(255),
    resource_group varchar(255),
    session_id     integer,
    cluster_id     integer,
    tags           jsonb
);

CREATE TABLE IF NOT EXISTS adcc.audit_auth (
    id           integer,
    time         timestamp,
    username     varchar(255),
    session_time timestamp,
    session      varchar(255),
    host         varchar(255),
    auth_type    varchar(32),
    type         varchar(32),
    result       varchar(32),
    message      text
);

CREATE TABLE IF NOT EXISTS adcc.audit_auth_adb (
    auth_id     integer,
    pid         varchar(255),
    database    varchar(255),
    port        integer,
    segment     varchar(255),
    transaction integer,
    cmd_count   varchar(255),
    cluster     integer
);

CREATE TABLE IF NOT EXISTS adcc.audit_operation (
    id               integer,
    object_name      varchar(255),
    object_type      varchar(255),
    operation_type   varchar(255),
    operation_result varchar(32),
    operation_time   timestamp,
    username         varchar(255),
    hostname         varchar(255),
    diffs            text,
    session          varchar(255)
);

CREATE TABLE IF NOT EXISTS adcc.session (
    cluster_id             integer,
    cluster_version        integer,
    datetime               timestamp,
    datid                  bigint,
    datname                varchar(255),
    pid                    integer,
    sess_id                integer,
    usesysid               bigint,
    usename                varchar(255),
    application_name       varchar(255),
    client_addr            varchar(255),
    client_hostname        varchar(255),
    client_port            integer,
    backend_start          timestamp,
    xact_start             timestamp,
    query_start            timestamp,
    state_change           timestamp,
    waiting                boolean,
    state                  varchar(64),
    query                  text,
    waiting_reason         varchar(255),
    rsgid                  bigint,
    rsgname                varchar(255),
    rsgqueueduration       double precision,
    waiting_for_session_id integer
);

CREATE TABLE IF NOT EXISTS adcc.relation_statistic (
    date                date,
    cluster             integer,
    database            varchar(255),
    schema              varchar(255),
    relation            varchar(255),
    username            varchar(255),
    total_count_per_day integer,
    last_access_at      timestamp
);

CREATE TABLE IF NOT EXISTS adcc.resgroup_config_audit (
    cluster_id integer,
    group_id   integer,
    datetime   timestamp,
    group_name varchar(255),
    limit_type varchar(255),
    value_from varchar(255),
    value_to   varchar(255),
    username   varchar(255)
);

CREATE TABLE IF NOT EXISTS adcc.resgroup_status (
    cluster_id           integer,
    group_id             integer,
    datetime             timestamp,
    group_name           varchar(255),
    num_running          integer,
    num_queueing         integer,
    num_queued           bigint,
    num_executed         bigint,
    total_queue_duration interval
);

CREATE TABLE IF NOT EXISTS adcc.resgroup_status_per_segment (
    cluster_id              integer,
    group_id                integer,
    hostname                varchar(255),
    segment_id              integer,
    datetime                timestamp,
    cpu                     real,
    memory_used             bigint,
    memory_available        bigint,
    memory_quota_used       bigint,
    memory_quota_available  bigint,
    memory_shared_used      bigint,
    memory_shared_available bigint
);

CREATE TABLE IF NOT EXISTS adcc.resgroup_status_v7 (
    cluster_id           integer,
    group_id             integer,
    datetime             timestamp,
    group_name           varchar(255),
    num_running          integer,
    num_queueing         integer,
    num_queued           bigint,
    num_executed         bigint,
    total_queue_duration interval
);

CREATE TABLE IF NOT EXISTS adcc.resgroup_status_per_host_v7 (
    cluster_id   integer,
    group_id     integer,
    hostname     varchar(255),
    datetime     timestamp,
    cpu_usage    real,
    memory_usage bigint
);

CREATE TABLE IF NOT EXISTS adcc.wait (
    wait_id    bigint,
    status     varchar(32),
    pid        integer,
    session_id integer,
    ccnt       integer,
    seg_id     integer,
    cluster    integer,
    event_type varchar(255),
    event      varchar(255),
    start_time timestamp,
    end_time   timestamp
);
