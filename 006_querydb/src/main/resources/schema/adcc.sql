-- The program's own PostgreSQL database: schema adcc (001_io, 006_querydb, 008_scheduler, 009_ui) and the
-- Quartz job store of 008_scheduler in schema quartz (table prefix quartz.qrtz_).
-- For a fresh database: psql -v ON_ERROR_STOP=1 -d <db> -f adcc.sql

CREATE EXTENSION IF NOT EXISTS pgcrypto WITH SCHEMA public;

CREATE SCHEMA adcc;

-- Enum types. The order of query_status and node_state matters: the code compares them with < and <=.
CREATE TYPE adcc.query_status AS ENUM ('QUEUED', 'RUNNING', 'WAITING', 'BLOCKED', 'CANCELLING', 'IDLE_TRANSACTION',
    'DONE', 'CANCELLED', 'ERROR', 'UNKNOWN');
CREATE TYPE adcc.node_state AS ENUM ('INITIALIZE', 'EXECUTING', 'FINISHED', 'ERROR', 'UNREACHABLE', 'UNKNOWN');
CREATE TYPE adcc.planner_type AS ENUM ('LEGACY', 'ORCA');
CREATE TYPE adcc.txn_status AS ENUM ('ACTIVE', 'WAITING', 'COMMITTED', 'ABORTED', 'UNKNOWN');
CREATE TYPE adcc.session_state AS ENUM ('ACTIVE', 'IDLE_IN_TRANSACTION', 'IDLE');
CREATE TYPE adcc.query_group_type AS ENUM ('SHORT');
CREATE TYPE adcc.wait_status AS ENUM ('ACTIVE', 'ENDED');
CREATE TYPE adcc.job_status AS ENUM ('RUNNING', 'DONE', 'ERROR', 'UNKNOWN');
CREATE TYPE adcc.user_status AS ENUM ('ACTIVE', 'TEMPORARILY_BLOCKED', 'BLOCKED');
CREATE TYPE adcc.security_block AS ENUM ('SELECTED_TIME_PERIOD', 'PERMANENTLY');
CREATE TYPE adcc.authority AS ENUM ('manage_users', 'manage_user_sessions', 'manage_settings', 'view_all_queries',
    'view_self_queries', 'view_some_queries', 'view_audit_page', 'view_jobs_pages', 'view_information_page',
    'kill_all_queries', 'kill_self_queries', 'kill_some_queries', 'system_api_clusters',
    'reassign_queries_resource_group', 'manage_adbm', 'view_jobs_pages_adbm', 'view_information_page_adbm',
    'manage_resource_groups', 'view_clusters', 'view_sessions', 'add_audit');
CREATE TYPE adcc.audit_auth_type AS ENUM ('ADCC', 'ADCC_LDAP', 'ADB', 'ADB_LDAP');
CREATE TYPE adcc.audit_auth_action_type AS ENUM ('AUTH', 'LOGOUT', 'SESSION_EXPIRED', 'SESSION_TERMINATED');
CREATE TYPE adcc.audit_auth_result AS ENUM ('SUCCESS', 'FAILED');
CREATE TYPE adcc.audit_operation_result AS ENUM ('SUCCESS', 'FAILED', 'DENIED');

-- jsonb "has any of these keys" (the ?| operator, which JDBC placeholders would clash with)
CREATE OPERATOR adcc.^| (LEFTARG = jsonb, RIGHTARG = text[], FUNCTION = jsonb_exists_any);

-- Clusters
CREATE TABLE adcc.cluster (
    id                 serial PRIMARY KEY,
    cluster_name       varchar(255) NOT NULL UNIQUE,
    jdbc_url           varchar(1024),
    username           varchar(255),
    encrypted_password varchar(1024),
    archived           boolean NOT NULL DEFAULT false,
    topology           jsonb,
    version            integer,
    is_default         boolean NOT NULL DEFAULT false
);

CREATE TABLE adcc.cluster_database (
    cluster_id             integer NOT NULL REFERENCES adcc.cluster (id) ON DELETE CASCADE,
    database               varchar(255) NOT NULL,
    export_metrics_enabled boolean NOT NULL DEFAULT false,
    PRIMARY KEY (cluster_id, database)
);

-- Queries and their plans
CREATE TABLE adcc.query (
    queryid        bigserial PRIMARY KEY,
    label          varchar(255) NOT NULL UNIQUE,
    status         adcc.query_status,
    pid            integer,
    submitted      timestamp,
    run_at         timestamp,
    finish_at      timestamp,
    username       varchar(255),
    database       varchar(255),
    resource_group varchar(255),
    planner        adcc.planner_type,
    querytext      text,
    querytext_c    bytea,
    plantext       text,
    plantext_c     bytea,
    blocked        boolean,
    root_node      integer,
    analyzed       boolean NOT NULL DEFAULT false,
    cluster        integer,
    session_id     integer,
    ccnt           integer,
    backend_id     integer,
    lxid           integer,
    tm_id          integer,
    sql_id         bigint,
    tags           jsonb,
    queued_time    bigint,
    run_time       bigint
);
CREATE INDEX query_finish_at_idx ON adcc.query (finish_at);
CREATE INDEX query_cluster_status_idx ON adcc.query (cluster, status);

CREATE TABLE adcc.query_error (
    id       bigserial PRIMARY KEY,
    queryid  bigint NOT NULL,
    seg_id   integer,
    slice_id integer,
    message  text
);
CREATE INDEX query_error_queryid_idx ON adcc.query_error (queryid);

CREATE TABLE adcc.query_comment (
    query_id bigint PRIMARY KEY,
    comment  text
);

CREATE TABLE adcc.node (
    queryid       bigint NOT NULL,
    nodeid        integer NOT NULL,
    estimated     double precision,
    cost          double precision,
    state         adcc.node_state,
    children      integer[],
    rsubnode      integer,
    nodetype      varchar(255),
    relation      varchar(255),
    operationkeys text,
    schema        varchar(255),
    slice_id      integer,
    node_start    timestamp,
    node_finish   timestamp,
    PRIMARY KEY (queryid, nodeid)
);

CREATE TABLE adcc.node_metric (
    queryid bigint NOT NULL,
    nodeid  integer NOT NULL,
    content integer NOT NULL,
    count   bigint,
    PRIMARY KEY (queryid, nodeid, content)
);

CREATE TABLE adcc.spill (
    queryid varchar(255) PRIMARY KEY,
    stamp   timestamp,
    segid   integer,
    slice   integer,
    spill   bigint
);

CREATE TABLE adcc.cluster_spill_metric (
    queryid            bigint PRIMARY KEY,
    spill              bigint,
    spill_abs_seg      bigint,
    spill_skew         double precision,
    spill_hosts        bigint,
    spill_hosts_abs    bigint,
    spill_skew_abs_seg double precision
);

CREATE TABLE adcc.segment_spill_metric (
    queryid   bigint NOT NULL,
    seg_id    integer NOT NULL,
    size      bigint,
    num_files integer,
    PRIMARY KEY (queryid, seg_id)
);

CREATE TABLE adcc.cluster_query_metric (
    queryid                    bigint PRIMARY KEY,
    last_update                timestamp,
    cpu_usage_percent_avg      double precision,
    cpu_usage_percent_sum      double precision,
    cpu_usage_percent_skew     double precision,
    cpu_usage_total            bigint,
    read_bytes_avg             double precision,
    read_bytes_max             bigint,
    read_bytes_sum             bigint,
    read_bytes_skew            double precision,
    read_bytes_total           bigint,
    write_bytes_avg            double precision,
    write_bytes_max            bigint,
    write_bytes_sum            bigint,
    write_bytes_skew           double precision,
    write_bytes_total          bigint,
    mem_avg                    double precision,
    mem_max                    bigint,
    mem_skew                   double precision,
    mem_sum                    bigint,
    vmem_avg                   double precision,
    vmem_max                   bigint,
    vmem_skew                  double precision,
    vmem_sum                   bigint,
    cpu_usage_per_proc_percent double precision
);

CREATE TABLE adcc.segment_query_metric (
    queryid                    bigint NOT NULL,
    seg_id                     integer NOT NULL,
    hostname                   varchar(255),
    last_update                timestamp,
    cpu_usage_percent          double precision,
    read_bytes                 bigint,
    write_bytes                bigint,
    mem                        bigint,
    vmem                       bigint,
    cpu_usage_per_proc_percent double precision,
    PRIMARY KEY (queryid, seg_id)
);

-- Transactions
CREATE TABLE adcc.transaction (
    txn_id         bigserial PRIMARY KEY,
    backend_id     integer,
    lxid           integer,
    status         adcc.txn_status,
    pid            integer,
    start_time     timestamp,
    end_time       timestamp,
    username       varchar(255),
    database       varchar(255),
    resource_group varchar(255),
    tm_id          integer,
    session_id     integer,
    cluster        integer,
    tags           jsonb,
    UNIQUE (tm_id, session_id, cluster, backend_id, lxid)
);
CREATE INDEX transaction_end_time_idx ON adcc.transaction (end_time);

CREATE TABLE adcc.cluster_txn_metric (LIKE adcc.cluster_query_metric);
ALTER TABLE adcc.cluster_txn_metric RENAME COLUMN queryid TO txn_id;
ALTER TABLE adcc.cluster_txn_metric ADD PRIMARY KEY (txn_id);

CREATE TABLE adcc.segment_txn_metric (LIKE adcc.segment_query_metric);
ALTER TABLE adcc.segment_txn_metric RENAME COLUMN queryid TO txn_id;
ALTER TABLE adcc.segment_txn_metric ADD PRIMARY KEY (txn_id, seg_id);

-- Wait events
CREATE TABLE adcc.wait (
    wait_id    bigserial PRIMARY KEY,
    status     adcc.wait_status,
    pid        integer,
    session_id integer,
    ccnt       integer,
    seg_id     integer,
    cluster    integer,
    event_type varchar(255),
    event      varchar(255),
    start_time timestamp,
    end_time   timestamp,
    UNIQUE (pid, session_id, ccnt, seg_id, cluster, event_type, event)
);

-- Counters, relation access statistics, query groups
CREATE TABLE adcc.metric_counters (
    datetime          timestamp NOT NULL,
    cluster           integer NOT NULL,
    transaction_count bigint,
    query_count       bigint,
    UNIQUE (datetime, cluster)
);

CREATE TABLE adcc.relation_statistic (
    date                date NOT NULL,
    backend_server      integer,
    cluster             integer,
    database            varchar(255),
    schema              varchar(255),
    relation            varchar(255),
    username            varchar(255),
    total_count_per_day bigint,
    last_access_at      timestamp,
    CONSTRAINT statistic_unique UNIQUE (date, backend_server, cluster, database, schema, relation, username)
);

CREATE TABLE adcc.query_group (
    group_id       integer PRIMARY KEY,
    sql_id         bigint,
    cluster        integer,
    database       varchar(255),
    last_submitted timestamp,
    querytext      text,
    "querytext_с"  bytea,
    plantext       text,
    "plantext_с"   bytea,
    type           adcc.query_group_type
);

CREATE TABLE adcc.group_plan_node (
    group_id integer NOT NULL,
    nodeid   integer NOT NULL,
    children integer[],
    nodetype varchar(255),
    relation varchar(255),
    schema   varchar(255),
    slice_id smallint,
    PRIMARY KEY (group_id, nodeid)
);

-- Cluster session snapshots (one table per storage version)
CREATE TABLE adcc.session (
    cluster_id             integer NOT NULL,
    session_id             integer NOT NULL,
    datetime               timestamp,
    session_state          adcc.session_state,
    pids                   integer[],
    username               varchar(255),
    database               varchar(255),
    session_start          timestamp,
    idle_time              integer,
    query_text             text,
    application_name       varchar(255),
    tags                   jsonb,
    resource_group         varchar(255),
    waiting_reason         varchar(255),
    waiting_for_session_id integer,
    PRIMARY KEY (cluster_id, session_id)
);

CREATE TABLE adcc.session_v7 (
    cluster_id       integer NOT NULL,
    session_id       integer NOT NULL,
    datetime         timestamp,
    session_state    adcc.session_state,
    pids             integer[],
    username         varchar(255),
    database         varchar(255),
    session_start    timestamp,
    idle_time        integer,
    query_text       text,
    application_name varchar(255),
    tags             jsonb,
    resource_group   varchar(255),
    PRIMARY KEY (cluster_id, session_id)
);

CREATE TABLE adcc.resgroup_config_audit (
    id         bigserial PRIMARY KEY,
    cluster_id integer NOT NULL,
    group_id   integer NOT NULL,
    datetime   timestamp NOT NULL,
    group_name varchar(255),
    limit_type varchar(255),
    value_from varchar(255),
    value_to   varchar(255),
    username   varchar(255)
);

-- Jobs
CREATE TABLE adcc.job_history (
    id         bigserial PRIMARY KEY,
    job_name   varchar(255),
    job_group  varchar(255),
    host_id    varchar(255),
    status     adcc.job_status,
    start_date timestamp,
    end_date   timestamp,
    error_msg  text
);

-- Settings
CREATE TABLE adcc.app_config_group (
    name            varchar(255) PRIMARY KEY,
    description     varchar(1024),
    main_param_name varchar(255)
);

CREATE TABLE adcc.app_config (
    param_name    varchar(255) PRIMARY KEY,
    param_value   varchar(1024),
    default_value varchar(1024),
    type          varchar(32) NOT NULL,
    dictionary    varchar(255)[],
    group_name    varchar(255) NOT NULL REFERENCES adcc.app_config_group (name)
);

-- Users, roles and security settings
CREATE TABLE adcc.role (
    roleid      serial PRIMARY KEY,
    name        varchar(255) NOT NULL UNIQUE,
    authorities adcc.authority[] NOT NULL DEFAULT '{}'
);

CREATE TABLE adcc."user" (
    username           varchar(255) PRIMARY KEY,
    roleid             integer REFERENCES adcc.role (roleid),
    password           varchar(255),
    status             adcc.user_status NOT NULL DEFAULT 'ACTIVE',
    status_change_date timestamp,
    pwd_change_date    timestamp,
    attempt_counter    integer NOT NULL DEFAULT 0,
    need_pwd_change    boolean NOT NULL DEFAULT false
);

CREATE TABLE adcc.system_user (
    username     varchar(255) NOT NULL,
    cluster_name varchar(255) NOT NULL,
    password     varchar(255),
    authorities  adcc.authority[] NOT NULL DEFAULT '{}',
    PRIMARY KEY (username, cluster_name)
);

CREATE TABLE adcc.ldap_group (
    groupid uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    roleid  integer REFERENCES adcc.role (roleid),
    name    varchar(255)
);

CREATE TABLE adcc.security_conf (
    type                     varchar(64) PRIMARY KEY,
    min_pwd_len              integer NOT NULL,
    max_pwd_len              integer NOT NULL,
    user_block_time_min      integer NOT NULL,
    attempts_limit           integer NOT NULL,
    block_option             adcc.security_block NOT NULL,
    user_session_timeout_min integer NOT NULL
);

CREATE TABLE adcc.forbidden_user_db_name (
    username   varchar(255) NOT NULL,
    cluster_id integer NOT NULL,
    databases  varchar(255)[],
    PRIMARY KEY (username, cluster_id)
);

-- Audit
CREATE TABLE adcc.audit_auth (
    id           serial PRIMARY KEY,
    time         timestamp,
    username     varchar(255),
    session_time timestamp,
    session      varchar(255),
    host         varchar(255),
    auth_type    adcc.audit_auth_type,
    type         adcc.audit_auth_action_type,
    result       adcc.audit_auth_result,
    message      text
);

CREATE TABLE adcc.audit_auth_adb (
    auth_id     integer PRIMARY KEY,
    pid         varchar(255),
    database    varchar(255),
    port        integer,
    segment     varchar(255),
    transaction integer,
    cmd_count   varchar(255),
    cluster     integer
);

CREATE TABLE adcc.audit_object_operation (
    id               serial PRIMARY KEY,
    application_type varchar(32) NOT NULL,
    object_type      varchar(64) NOT NULL,
    operation_type   varchar(64) NOT NULL,
    UNIQUE (application_type, object_type, operation_type)
);

CREATE TABLE adcc.audit_operation (
    id                  bigserial PRIMARY KEY,
    object_name         varchar(1024),
    object_operation_id integer REFERENCES adcc.audit_object_operation (id),
    operation_result    adcc.audit_operation_result,
    operation_time      timestamp,
    username            varchar(255),
    hostname            varchar(255),
    diffs               json,
    session             varchar(255),
    x_forwarded_for     varchar(1024)
);

-- Rows the code expects
INSERT INTO adcc.app_config_group (name, description, main_param_name) VALUES
    ('GENERAL', 'General settings', NULL),
    ('METRICS', 'Metrics collection', NULL),
    ('SESSIONS', 'Cluster session monitoring', 'SESSIONS_ENABLE');

INSERT INTO adcc.app_config (param_name, param_value, default_value, type, dictionary, group_name) VALUES
    ('UI_TIMEZONE', 'UTC', 'UTC', 'STRING', NULL, 'GENERAL'),
    ('SPILL_METRICS_COLLECTION_MODE', 'CLUSTER', 'CLUSTER', 'STRING', '{CLUSTER,CLUSTER_AND_SEGMENT}', 'METRICS'),
    ('SESSIONS_ENABLE', 'false', 'false', 'BOOLEAN', NULL, 'SESSIONS'),
    ('SESSIONS_UPDATE_DATA_PERIOD', '60', '60', 'INTEGER', NULL, 'SESSIONS');

INSERT INTO adcc.security_conf (type, min_pwd_len, max_pwd_len, user_block_time_min, attempts_limit, block_option,
                                user_session_timeout_min)
VALUES ('default', 8, 64, 15, 5, 'SELECTED_TIME_PERIOD', 30);

INSERT INTO adcc.role (name, authorities) VALUES
    ('admin', enum_range(NULL::adcc.authority)),
    ('user', '{view_self_queries,kill_self_queries,view_information_page}');

INSERT INTO adcc.audit_object_operation (application_type, object_type, operation_type) VALUES
    ('ADCC', 'CLUSTER', 'CREATE'),
    ('ADCC', 'CLUSTER', 'UPDATE'),
    ('ADCC', 'CLUSTER', 'DELETE'),
    ('ADCC', 'CLUSTER', 'ARCHIVE'),
    ('ADCC', 'CLUSTER', 'ACTIVATE'),
    ('ADCC', 'CLUSTER_GUC', 'UPDATE'),
    ('ADCC', 'CLUSTER_DATABASES', 'UPDATE'),
    ('ADCC', 'CLUSTER_EXPORT_DATABASES', 'UPDATE'),
    ('ADCC', 'JOB', 'UPDATE'),
    ('ADCC', 'LDAP_MAPPING', 'CREATE'),
    ('ADCC', 'LDAP_MAPPING', 'UPDATE'),
    ('ADCC', 'LDAP_MAPPING', 'DELETE'),
    ('ADCC', 'LDAP_MAPPING', 'ACTUALIZE'),
    ('ADCC', 'RESOURCE_GROUP', 'UPDATE'),
    ('ADCC', 'TRANSACTION', 'CANCEL'),
    ('ADCC', 'TRANSACTION', 'TERMINATE'),
    ('ADCC', 'TRANSACTION', 'RESOURCE_GROUP_CHANGE'),
    ('ADCC', 'USER', 'CREATE'),
    ('ADCC', 'USER', 'UPDATE'),
    ('ADCC', 'USER', 'DELETE'),
    ('ADCC', 'USER_FORBIDDEN_DB', 'CREATE'),
    ('ADCC', 'USER_FORBIDDEN_DB', 'UPDATE'),
    ('ADCC', 'USER_FORBIDDEN_DB', 'DELETE'),
    ('ADCC', 'SYSTEM_SETTINGS', 'UPDATE'),
    ('ADCC', 'SESSION', 'TERMINATE'),
    ('ADCC', 'SYSTEM_USER', 'CREATE'),
    ('ADCC', 'SYSTEM_USER', 'UPDATE'),
    ('ADCC', 'USER_SESSION', 'TERMINATE'),
    ('ADBM', 'STORAGE', 'CREATE'),
    ('ADBM', 'STORAGE', 'UPDATE'),
    ('ADBM', 'STORAGE', 'DELETE'),
    ('ADBM', 'CLUSTER', 'CREATE'),
    ('ADBM', 'CLUSTER', 'UPDATE'),
    ('ADBM', 'CLUSTER', 'DELETE');

-- Quartz 2.3 JDBC job store of 008_scheduler (PostgreSQL tables, prefix quartz.qrtz_). In qrtz_triggers the
-- scheduler name is the last column: 009_ui reads that table with SELECT * by position.
CREATE SCHEMA quartz;

CREATE TABLE quartz.qrtz_job_details (
    sched_name        varchar(120) NOT NULL,
    job_name          varchar(200) NOT NULL,
    job_group         varchar(200) NOT NULL,
    description       varchar(250),
    job_class_name    varchar(250) NOT NULL,
    is_durable        bool NOT NULL,
    is_nonconcurrent  bool NOT NULL,
    is_update_data    bool NOT NULL,
    requests_recovery bool NOT NULL,
    job_data          bytea,
    PRIMARY KEY (sched_name, job_name, job_group)
);

CREATE TABLE quartz.qrtz_triggers (
    trigger_name   varchar(200) NOT NULL,
    trigger_group  varchar(200) NOT NULL,
    job_name       varchar(200) NOT NULL,
    job_group      varchar(200) NOT NULL,
    description    varchar(250),
    next_fire_time bigint,
    prev_fire_time bigint,
    priority       integer,
    trigger_state  varchar(16) NOT NULL,
    trigger_type   varchar(8) NOT NULL,
    start_time     bigint NOT NULL,
    end_time       bigint,
    calendar_name  varchar(200),
    misfire_instr  smallint,
    job_data       bytea,
    sched_name     varchar(120) NOT NULL,
    PRIMARY KEY (sched_name, trigger_name, trigger_group),
    FOREIGN KEY (sched_name, job_name, job_group) REFERENCES quartz.qrtz_job_details (sched_name, job_name, job_group)
);

CREATE TABLE quartz.qrtz_simple_triggers (
    sched_name      varchar(120) NOT NULL,
    trigger_name    varchar(200) NOT NULL,
    trigger_group   varchar(200) NOT NULL,
    repeat_count    bigint NOT NULL,
    repeat_interval bigint NOT NULL,
    times_triggered bigint NOT NULL,
    PRIMARY KEY (sched_name, trigger_name, trigger_group),
    FOREIGN KEY (sched_name, trigger_name, trigger_group) REFERENCES quartz.qrtz_triggers (sched_name, trigger_name, trigger_group)
);

CREATE TABLE quartz.qrtz_cron_triggers (
    sched_name      varchar(120) NOT NULL,
    trigger_name    varchar(200) NOT NULL,
    trigger_group   varchar(200) NOT NULL,
    cron_expression varchar(120) NOT NULL,
    time_zone_id    varchar(80),
    PRIMARY KEY (sched_name, trigger_name, trigger_group),
    FOREIGN KEY (sched_name, trigger_name, trigger_group) REFERENCES quartz.qrtz_triggers (sched_name, trigger_name, trigger_group)
);

CREATE TABLE quartz.qrtz_simprop_triggers (
    sched_name    varchar(120) NOT NULL,
    trigger_name  varchar(200) NOT NULL,
    trigger_group varchar(200) NOT NULL,
    str_prop_1    varchar(512),
    str_prop_2    varchar(512),
    str_prop_3    varchar(512),
    int_prop_1    int,
    int_prop_2    int,
    long_prop_1   bigint,
    long_prop_2   bigint,
    dec_prop_1    numeric(13, 4),
    dec_prop_2    numeric(13, 4),
    bool_prop_1   bool,
    bool_prop_2   bool,
    PRIMARY KEY (sched_name, trigger_name, trigger_group),
    FOREIGN KEY (sched_name, trigger_name, trigger_group) REFERENCES quartz.qrtz_triggers (sched_name, trigger_name, trigger_group)
);

CREATE TABLE quartz.qrtz_blob_triggers (
    sched_name    varchar(120) NOT NULL,
    trigger_name  varchar(200) NOT NULL,
    trigger_group varchar(200) NOT NULL,
    blob_data     bytea,
    PRIMARY KEY (sched_name, trigger_name, trigger_group),
    FOREIGN KEY (sched_name, trigger_name, trigger_group) REFERENCES quartz.qrtz_triggers (sched_name, trigger_name, trigger_group)
);

CREATE TABLE quartz.qrtz_calendars (
    sched_name    varchar(120) NOT NULL,
    calendar_name varchar(200) NOT NULL,
    calendar      bytea NOT NULL,
    PRIMARY KEY (sched_name, calendar_name)
);

CREATE TABLE quartz.qrtz_paused_trigger_grps (
    sched_name    varchar(120) NOT NULL,
    trigger_group varchar(200) NOT NULL,
    PRIMARY KEY (sched_name, trigger_group)
);

CREATE TABLE quartz.qrtz_fired_triggers (
    sched_name        varchar(120) NOT NULL,
    entry_id          varchar(95) NOT NULL,
    trigger_name      varchar(200) NOT NULL,
    trigger_group     varchar(200) NOT NULL,
    instance_name     varchar(200) NOT NULL,
    fired_time        bigint NOT NULL,
    sched_time        bigint NOT NULL,
    priority          integer NOT NULL,
    state             varchar(16) NOT NULL,
    job_name          varchar(200),
    job_group         varchar(200),
    is_nonconcurrent  bool,
    requests_recovery bool,
    PRIMARY KEY (sched_name, entry_id)
);

CREATE TABLE quartz.qrtz_scheduler_state (
    sched_name        varchar(120) NOT NULL,
    instance_name     varchar(200) NOT NULL,
    last_checkin_time bigint NOT NULL,
    checkin_interval  bigint NOT NULL,
    PRIMARY KEY (sched_name, instance_name)
);

CREATE TABLE quartz.qrtz_locks (
    sched_name varchar(120) NOT NULL,
    lock_name  varchar(40) NOT NULL,
    PRIMARY KEY (sched_name, lock_name)
);

CREATE INDEX idx_qrtz_j_req_recovery ON quartz.qrtz_job_details (sched_name, requests_recovery);
CREATE INDEX idx_qrtz_j_grp ON quartz.qrtz_job_details (sched_name, job_group);
CREATE INDEX idx_qrtz_t_j ON quartz.qrtz_triggers (sched_name, job_name, job_group);
CREATE INDEX idx_qrtz_t_jg ON quartz.qrtz_triggers (sched_name, job_group);
CREATE INDEX idx_qrtz_t_c ON quartz.qrtz_triggers (sched_name, calendar_name);
CREATE INDEX idx_qrtz_t_g ON quartz.qrtz_triggers (sched_name, trigger_group);
CREATE INDEX idx_qrtz_t_state ON quartz.qrtz_triggers (sched_name, trigger_state);
CREATE INDEX idx_qrtz_t_n_state ON quartz.qrtz_triggers (sched_name, trigger_name, trigger_group, trigger_state);
CREATE INDEX idx_qrtz_t_n_g_state ON quartz.qrtz_triggers (sched_name, trigger_group, trigger_state);
CREATE INDEX idx_qrtz_t_next_fire_time ON quartz.qrtz_triggers (sched_name, next_fire_time);
CREATE INDEX idx_qrtz_t_nft_st ON quartz.qrtz_triggers (sched_name, trigger_state, next_fire_time);
CREATE INDEX idx_qrtz_t_nft_misfire ON quartz.qrtz_triggers (sched_name, misfire_instr, next_fire_time);
CREATE INDEX idx_qrtz_t_nft_st_misfire ON quartz.qrtz_triggers (sched_name, misfire_instr, next_fire_time, trigger_state);
CREATE INDEX idx_qrtz_t_nft_st_misfire_grp ON quartz.qrtz_triggers (sched_name, misfire_instr, next_fire_time, trigger_group, trigger_state);
CREATE INDEX idx_qrtz_ft_trig_inst_name ON quartz.qrtz_fired_triggers (sched_name, instance_name);
CREATE INDEX idx_qrtz_ft_inst_job_req_rcvry ON quartz.qrtz_fired_triggers (sched_name, instance_name, requests_recovery);
CREATE INDEX idx_qrtz_ft_j_g ON quartz.qrtz_fired_triggers (sched_name, job_name, job_group);
CREATE INDEX idx_qrtz_ft_jg ON quartz.qrtz_fired_triggers (sched_name, job_group);
CREATE INDEX idx_qrtz_ft_t_g ON quartz.qrtz_fired_triggers (sched_name, trigger_name, trigger_group);
CREATE INDEX idx_qrtz_ft_tg ON quartz.qrtz_fired_triggers (sched_name, trigger_group);
