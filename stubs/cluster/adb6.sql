-- STAND-IN for the monitored cluster, version 6. This is not the cluster: it turns a plain
-- PostgreSQL database into one that answers the catalog queries of 003_adb (AdbDaoSupport,
-- AdbDaoV6Impl) the way a version 6 coordinator does. Every answer comes from rows in the tables
-- below, which tests and manual tries fill with INSERT; only the version() text is fixed.
--
-- Load it as a superuser into a fresh database (it creates a table in pg_catalog and sets the
-- database's search_path, which applies to connections opened afterwards):
--   createdb -h 127.0.0.1 -U postgres adb6
--   psql -h 127.0.0.1 -U postgres -d adb6 -v ON_ERROR_STOP=1 -f stubs/cluster/adb6.sql
-- and register the cluster as jdbc:postgresql://127.0.0.1:5432/adb6, version 6.
--
-- What it provides:
--   version()                               'PostgreSQL 9.4.26 (Greenplum Database 6.27.1 ...)'
--   pg_catalog.gp_segment_configuration     table: the segments (content -1 is the coordinator)
--   pg_resgroup, pg_resgroupcapability      tables: resource groups and their limits
--   gp_toolkit.gp_resgroup_config           view over the two above
--   gp_toolkit.gp_resgroup_status, gp_resgroup_status_per_segment
--                                           views over cluster_standin.resgroup_* tables (the
--                                           per-segment view takes the host from
--                                           gp_segment_configuration, primaries only)
--   get_stat_activity()                     rows of table cluster_standin.stat_activity
--   pg_locks                                table (shadows the real view)
--   adcc_gp_log_master_ext                  table: the coordinator log
--   public.adcc_cancel_backend(int, bool)   cancel: the session's query ends (state 'idle', not
--                                           waiting, locks released); terminate: the session and
--                                           its locks are deleted. True when the pid was found.
--   public.adcc_resgroup_move_query(int, text)  sets the session's group; true when both exist
--   public.adcc_register_for_slots(int, int, int, int)  adds a row to cluster_standin.registered_slots
--   pg_settings                             PostgreSQL's settings and the adcc.* rows of table
--                                           cluster_standin.adcc_settings (changed by gpconfig/gpstop)
-- Real PostgreSQL answers the rest: pg_database, pg_postmaster_start_time().
--
-- What it cannot do: ALTER RESOURCE GROUP is a syntax error on PostgreSQL, so changing a resource
-- group's limits fails. pg_settings has no gp_resource_group_queuing_timeout, so connections are
-- opened with statement_timeout only.

CREATE SCHEMA cluster_standin;
CREATE SCHEMA gp_toolkit;

-- Unqualified names (version(), pg_locks, pg_resgroup, get_stat_activity(), ...) resolve to this
-- schema before pg_catalog.
DO $$
BEGIN
    EXECUTE format('ALTER DATABASE %I SET search_path = cluster_standin, pg_catalog, public', current_database());
END
$$;
SET search_path = cluster_standin, pg_catalog, public;

CREATE FUNCTION cluster_standin.version() RETURNS text LANGUAGE sql IMMUTABLE AS $$
    SELECT 'PostgreSQL 9.4.26 (Greenplum Database 6.27.1 build stand-in) on x86_64-unknown-linux-gnu, '
        || 'compiled by gcc (GCC) 6.4.0, 64-bit'
$$;

-- The catalog query names it pg_catalog.gp_segment_configuration, so it has to live there.
SET allow_system_table_mods = on;
CREATE TABLE pg_catalog.gp_segment_configuration (
    dbid           smallint NOT NULL,
    content        smallint NOT NULL,
    role           "char"   NOT NULL,
    preferred_role "char"   NOT NULL,
    mode           "char"   NOT NULL DEFAULT 's',
    status         "char"   NOT NULL DEFAULT 'u',
    port           integer  NOT NULL,
    hostname       text     NOT NULL,
    address        text,
    datadir        text
);
RESET allow_system_table_mods;

-- Resource groups. Limit types: 1 concurrency, 2 cpu_rate_limit, 3 memory_limit,
-- 4 memory_shared_quota, 5 memory_spill_ratio, 6 memory_auditor ('0' vmtracker, '1' cgroup),
-- 7 cpuset. A group shows in gp_resgroup_config only with types 1-5.
CREATE TABLE cluster_standin.pg_resgroup (
    oid     oid  PRIMARY KEY,
    rsgname name NOT NULL UNIQUE,
    parent  oid  NOT NULL DEFAULT 0
);

CREATE TABLE cluster_standin.pg_resgroupcapability (
    resgroupid   oid      NOT NULL REFERENCES cluster_standin.pg_resgroup (oid) ON DELETE CASCADE,
    reslimittype smallint NOT NULL,
    value        text     NOT NULL,
    PRIMARY KEY (resgroupid, reslimittype)
);

CREATE VIEW gp_toolkit.gp_resgroup_config AS
SELECT g.oid       AS groupid,
       g.rsgname   AS groupname,
       t1.value    AS concurrency,
       t2.value    AS cpu_rate_limit,
       t3.value    AS memory_limit,
       t4.value    AS memory_shared_quota,
       t5.value    AS memory_spill_ratio,
       CASE WHEN t6.value IS NULL THEN 'vmtracker'
            WHEN t6.value = '0' THEN 'vmtracker'
            WHEN t6.value = '1' THEN 'cgroup'
            ELSE 'unknown'
           END     AS memory_auditor,
       t7.value    AS cpuset
FROM cluster_standin.pg_resgroup g
         JOIN cluster_standin.pg_resgroupcapability t1 ON g.oid = t1.resgroupid AND t1.reslimittype = 1
         JOIN cluster_standin.pg_resgroupcapability t2 ON g.oid = t2.resgroupid AND t2.reslimittype = 2
         JOIN cluster_standin.pg_resgroupcapability t3 ON g.oid = t3.resgroupid AND t3.reslimittype = 3
         JOIN cluster_standin.pg_resgroupcapability t4 ON g.oid = t4.resgroupid AND t4.reslimittype = 4
         JOIN cluster_standin.pg_resgroupcapability t5 ON g.oid = t5.resgroupid AND t5.reslimittype = 5
         LEFT JOIN cluster_standin.pg_resgroupcapability t6 ON g.oid = t6.resgroupid AND t6.reslimittype = 6
         LEFT JOIN cluster_standin.pg_resgroupcapability t7 ON g.oid = t7.resgroupid AND t7.reslimittype = 7;

-- Resource-group usage, keyed by group id; the views add the group's name. Memory in megabytes.
CREATE TABLE cluster_standin.resgroup_status (
    groupid              oid      PRIMARY KEY REFERENCES cluster_standin.pg_resgroup (oid) ON DELETE CASCADE,
    num_running          integer  NOT NULL DEFAULT 0,
    num_queueing         integer  NOT NULL DEFAULT 0,
    num_queued           bigint   NOT NULL DEFAULT 0,
    num_executed         bigint   NOT NULL DEFAULT 0,
    total_queue_duration interval NOT NULL DEFAULT '0'
);

CREATE TABLE cluster_standin.resgroup_status_per_segment (
    groupid                 oid      NOT NULL REFERENCES cluster_standin.pg_resgroup (oid) ON DELETE CASCADE,
    segment_id              smallint NOT NULL,
    cpu                     numeric  NOT NULL DEFAULT 0,
    memory_used             integer  NOT NULL DEFAULT 0,
    memory_available        integer  NOT NULL DEFAULT 0,
    memory_quota_used       integer  NOT NULL DEFAULT 0,
    memory_quota_available  integer  NOT NULL DEFAULT 0,
    memory_shared_used      integer  NOT NULL DEFAULT 0,
    memory_shared_available integer  NOT NULL DEFAULT 0,
    PRIMARY KEY (groupid, segment_id)
);

CREATE VIEW gp_toolkit.gp_resgroup_status AS
SELECT g.rsgname, s.groupid, s.num_running, s.num_queueing, s.num_queued, s.num_executed,
       s.total_queue_duration
FROM cluster_standin.resgroup_status s
         JOIN cluster_standin.pg_resgroup g ON g.oid = s.groupid;

CREATE VIEW gp_toolkit.gp_resgroup_status_per_segment AS
SELECT g.rsgname, s.groupid, c.hostname, s.segment_id, s.cpu, s.memory_used, s.memory_available,
       s.memory_quota_used, s.memory_quota_available, s.memory_shared_used, s.memory_shared_available
FROM cluster_standin.resgroup_status_per_segment s
         JOIN cluster_standin.pg_resgroup g ON g.oid = s.groupid
         JOIN pg_catalog.gp_segment_configuration c ON c.content = s.segment_id AND c.role = 'p';

-- Sessions as get_stat_activity() shows them: pg_stat_activity of version 6 plus tags
-- ("key=value;key=value"). A session waiting for a slot of its group has waiting true,
-- waiting_reason 'resgroup', the group's id in rsgid and the time waited so far in
-- rsgqueueduration.
CREATE TABLE cluster_standin.stat_activity (
    datid            oid,
    datname          name,
    pid              integer NOT NULL,
    sess_id          integer,
    usesysid         oid,
    usename          name,
    application_name text,
    client_addr      inet,
    client_hostname  text,
    client_port      integer,
    backend_start    timestamptz,
    xact_start       timestamptz,
    query_start      timestamptz,
    state_change     timestamptz,
    waiting          boolean NOT NULL DEFAULT false,
    state            text,
    query            text,
    waiting_reason   text,
    rsgid            oid,
    rsgname          text,
    rsgqueueduration interval,
    tags             text
);

CREATE FUNCTION cluster_standin.get_stat_activity() RETURNS SETOF cluster_standin.stat_activity
    LANGUAGE sql STABLE AS $$
    SELECT * FROM cluster_standin.stat_activity
$$;

-- Locks of all segments; gp_segment_id -1 is the coordinator.
CREATE TABLE cluster_standin.pg_locks (
    locktype           text,
    database           oid,
    relation           oid,
    page               integer,
    tuple              smallint,
    virtualxid         text,
    transactionid      xid,
    classid            oid,
    objid              oid,
    objsubid           smallint,
    virtualtransaction text,
    pid                integer,
    mode               text,
    granted            boolean,
    fastpath           boolean,
    mppsessionid       integer,
    mppiswriter        boolean,
    gp_segment_id      integer
);

-- The coordinator log, in the columns of the cluster's log files.
CREATE TABLE cluster_standin.adcc_gp_log_master_ext (
    logtime        timestamptz,
    loguser        text,
    logdatabase    text,
    logpid         text,
    logthread      text,
    loghost        text,
    logport        text,
    logsessiontime timestamptz,
    logtransaction integer,
    logsession     text,
    logcmdcount    text,
    logsegment     text,
    logslice       text,
    logdistxact    text,
    loglocalxact   text,
    logsubxact     text,
    logseverity    text,
    logstate       text,
    logmessage     text,
    logdetail      text,
    loghint        text,
    logquery       text,
    logquerypos    integer,
    logcontext     text,
    logdebug       text,
    logcursorpos   integer,
    logfunction    text,
    logfile        text,
    logline        integer,
    logstack       text
);

CREATE TABLE cluster_standin.registered_slots (
    tm_id         integer NOT NULL,
    ssid          integer NOT NULL,
    ccnt          integer NOT NULL,
    ttl           integer NOT NULL,
    registered_at timestamptz NOT NULL DEFAULT now()
);

CREATE FUNCTION public.adcc_cancel_backend(integer, boolean) RETURNS boolean LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM cluster_standin.pg_locks WHERE pid = $1;
    IF $2 THEN
        DELETE FROM cluster_standin.stat_activity WHERE pid = $1;
    ELSE
        UPDATE cluster_standin.stat_activity
        SET state = 'idle', state_change = now(), waiting = false, waiting_reason = NULL, rsgqueueduration = NULL
        WHERE pid = $1;
    END IF;
    RETURN FOUND;
END
$$;

CREATE FUNCTION public.adcc_resgroup_move_query(integer, text) RETURNS boolean LANGUAGE plpgsql AS $$
BEGIN
    UPDATE cluster_standin.stat_activity s
    SET rsgid = g.oid, rsgname = g.rsgname
    FROM cluster_standin.pg_resgroup g
    WHERE s.pid = $1 AND g.rsgname = $2;
    RETURN FOUND;
END
$$;

CREATE FUNCTION public.adcc_register_for_slots(integer, integer, integer, integer) RETURNS boolean
    LANGUAGE sql AS $$
    INSERT INTO cluster_standin.registered_slots (tm_id, ssid, ccnt, ttl) VALUES ($1, $2, $3, $4);
    SELECT true
$$;

-- The extension's settings (adcc.*) with the cluster's values; pg_settings lists them after
-- PostgreSQL's own. The utility stand-ins change them (stubs/agent/bin, PGDATABASE = this
-- database): gpconfig -c NAME -v VALUE stores VALUE as pending, gpstop -u makes every pending
-- value the setting.
CREATE TABLE cluster_standin.adcc_settings (
    name    text PRIMARY KEY,
    setting text NOT NULL,
    vartype text NOT NULL,
    pending text
);
INSERT INTO cluster_standin.adcc_settings (name, setting, vartype) VALUES
    ('adcc.enable_metrics', 'on', 'bool'),
    ('adcc.monitor_inner_queries', 'off', 'bool'),
    ('adcc.monitor_utility_inner_queries', 'off', 'bool'),
    ('adcc.explain_log_analyze', 'off', 'bool'),
    ('adcc.explain_log_buffers', 'off', 'bool'),
    ('adcc.explain_log_timing', 'off', 'bool'),
    ('adcc.explain_log_verbose', 'off', 'bool'),
    ('adcc.explain_log_min_duration', '0', 'integer');

SET allow_system_table_mods = on;
CREATE OR REPLACE VIEW pg_catalog.pg_settings AS
SELECT * FROM pg_catalog.pg_show_all_settings()
UNION ALL
SELECT name, setting, NULL, 'Customized Options', name, NULL, 'sighup', vartype, 'configuration file',
       NULL, NULL, NULL, NULL, NULL, NULL, NULL, false
FROM cluster_standin.adcc_settings;
RESET allow_system_table_mods;

-- Example rows for a manual try (not loaded):
-- INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname)
--     VALUES (1, -1, 'p', 'p', 5432, 'mdw'), (2, 0, 'p', 'p', 6000, 'sdw1'), (3, 0, 'm', 'm', 7000, 'sdw2');
-- INSERT INTO cluster_standin.pg_resgroup VALUES (6437, 'default_group'), (6438, 'admin_group');
-- INSERT INTO cluster_standin.pg_resgroupcapability
--     SELECT g, t, v FROM (VALUES (6437), (6438)) gs (g),
--         (VALUES (1, '20'), (2, '30'), (3, '30'), (4, '80'), (5, '0'), (6, '0'), (7, '-1')) ts (t, v);
-- INSERT INTO cluster_standin.resgroup_status_per_segment (groupid, segment_id, cpu, memory_used) VALUES (6437, 0, 12.5, 64);
-- INSERT INTO cluster_standin.resgroup_status (groupid, num_running, num_executed) VALUES (6437, 1, 10);
-- INSERT INTO cluster_standin.stat_activity (datname, pid, sess_id, usename, state, query, state_change, rsgid, rsgname)
--     VALUES ('postgres', 1001, 7, 'gpadmin', 'active', 'SELECT 1', now(), 6437, 'default_group');
