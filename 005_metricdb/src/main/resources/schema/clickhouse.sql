-- The metric database (ClickHouse 18.16): tables and views that 001_io, 005_metricdb, 008_scheduler and 009_ui
-- read and write. Names are unqualified, so the file applies to any database:
--   clickhouse-client --database <db> --multiquery < clickhouse.sql
-- Date-times are written as epoch seconds (ClickhouseHelper.setDateTimeUtc); the server runs in UTC.

-- Per-process metrics from the agents (001_io), read by 008_scheduler
CREATE TABLE system_metrics (
    seg_id Int32,
    session_id Int32,
    bucket_id Int64,
    ccnt Int32,
    datetime DateTime,
    uss Int64,
    pss Int64,
    rss Int64,
    read_bytes Int64,
    write_bytes Int64,
    uptime Int64,
    proc_time Int64,
    cluster Int32,
    host_name String,
    vmem Int64,
    proc_count Int32,
    uptime_diff Int64,
    proctime_diff Int64,
    bytes_read_diff Int64,
    bytes_written_diff Int64
) ENGINE = MergeTree() PARTITION BY toYYYYMMDD(datetime) ORDER BY (bucket_id, cluster, session_id, seg_id);

-- Short query groups (001_io writes per minute, 009_ui reads minutes and hours)
CREATE TABLE short_query_group_statistic_m (
    total_count Int64,
    duration_avg Float64,
    group_id Int32,
    username String,
    datetime DateTime
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (group_id, datetime);

CREATE VIEW short_query_group_statistic_h_view AS
SELECT toStartOfHour(datetime) AS datetime, group_id, username, sum(total_count) AS total_count, avg(duration_avg) AS duration_avg
FROM short_query_group_statistic_m
GROUP BY group_id, username, datetime;

-- Plan node counters (005 PlanNodeStatisticsDao)
CREATE TABLE node_statistic_m (
    cluster_id Int32,
    datetime DateTime,
    broadcast_motion Int32,
    redistribute_motion Int32,
    dynseq_scan Int32
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (cluster_id, datetime);

CREATE VIEW node_statistic_h_view AS
SELECT cluster_id, toStartOfHour(datetime) AS datetime, max(broadcast_motion) AS broadcast_motion,
       max(redistribute_motion) AS redistribute_motion, max(dynseq_scan) AS dynseq_scan
FROM node_statistic_m
GROUP BY cluster_id, datetime;

-- Query and transaction counts (005 StatisticDao writes, 009_ui reads)
CREATE TABLE count_statistic_s (
    cluster_id Int32,
    datetime DateTime,
    query_queued_cmd Int32,
    query_running_cmd Int32,
    query_blocked_cmd Int32,
    txn_active Int32,
    txn_blocked Int32,
    wait_event_lock Int32
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (cluster_id, datetime);

-- Host totals (008_scheduler writes, 009_ui reads per host and per cluster)
CREATE TABLE host_statistic_s (
    cluster_id Int32,
    hostname String,
    datetime DateTime,
    total_cpu_usage_percent Float64,
    total_read_bytes Int64,
    total_write_bytes Int64,
    total_vmem Int64
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (cluster_id, hostname, datetime);

CREATE VIEW cluster_statistic_s AS
SELECT cluster_id, datetime, avg(total_cpu_usage_percent) AS total_cpu_usage_percent, sum(total_read_bytes) AS total_read_bytes,
       sum(total_write_bytes) AS total_write_bytes, sum(total_vmem) AS total_vmem
FROM host_statistic_s
GROUP BY cluster_id, datetime;

-- Resource groups, ADB 7: one input row per host and segment (segment_id -100: host or IO row); the views
-- give per group, per host and per segment figures
CREATE TABLE resgroup_status_input_v7 (
    cluster_id Int32,
    group_id Int32,
    hostname String,
    segment_id Int32,
    datetime DateTime,
    group_name String,
    num_running Int32,
    num_queueing Int32,
    num_queued Int64,
    num_executed Int64,
    total_queue_duration Int64,
    cpu_usage Float32,
    memory_usage Int64,
    vmem_usage Int64,
    tablespace String,
    wbps Int64,
    rbps Int64,
    wiops Int64,
    riops Int64
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (cluster_id, group_id, datetime, hostname, segment_id);

CREATE VIEW resgroup_status_v7 AS
SELECT cluster_id, group_id, datetime, any(group_name) AS group_name, any(num_running) AS num_running,
       any(num_queueing) AS num_queueing, any(num_queued) AS num_queued, any(num_executed) AS num_executed,
       any(total_queue_duration) AS total_queue_duration
FROM resgroup_status_input_v7
GROUP BY cluster_id, group_id, datetime;

CREATE VIEW resgroup_status_per_host_v7 AS
SELECT cluster_id, group_id, datetime, hostname, any(cpu_usage) AS cpu_usage, any(memory_usage) AS memory_usage
FROM resgroup_status_input_v7
GROUP BY cluster_id, group_id, datetime, hostname;

CREATE VIEW resgroup_status_per_segment_v7 AS
SELECT cluster_id, group_id, segment_id, datetime, hostname, any(vmem_usage) AS vmem_usage
FROM resgroup_status_input_v7
WHERE segment_id != -100
GROUP BY cluster_id, group_id, segment_id, datetime, hostname;

-- Resource groups, ADB 6: cpu and memory per segment
CREATE TABLE resgroup_status_input (
    cluster_id Int32,
    group_id Int32,
    hostname String,
    segment_id Int32,
    datetime DateTime,
    group_name String,
    num_running Int32,
    num_queueing Int32,
    num_queued Int64,
    num_executed Int64,
    total_queue_duration Int64,
    cpu Float32,
    memory_used Int64,
    memory_available Int64,
    memory_quota_used Int64,
    memory_quota_available Int64,
    memory_shared_used Int64,
    memory_shared_available Int64
) ENGINE = MergeTree() PARTITION BY toYYYYMM(datetime) ORDER BY (cluster_id, group_id, datetime, hostname, segment_id);

CREATE VIEW resgroup_status AS
SELECT cluster_id, group_id, datetime, any(group_name) AS group_name, any(num_running) AS num_running,
       any(num_queueing) AS num_queueing, any(num_queued) AS num_queued, any(num_executed) AS num_executed,
       any(total_queue_duration) AS total_queue_duration, avg(cpu) AS cpu, sum(memory_used) AS memory_used,
       sum(memory_available) AS memory_available, sum(memory_quota_used) AS memory_quota_used,
       sum(memory_quota_available) AS memory_quota_available, sum(memory_shared_used) AS memory_shared_used,
       sum(memory_shared_available) AS memory_shared_available
FROM resgroup_status_input
GROUP BY cluster_id, group_id, datetime;

CREATE VIEW resgroup_status_per_host AS
SELECT cluster_id, group_id, datetime, hostname, avg(cpu) AS cpu, sum(memory_used) AS memory_used,
       sum(memory_available) AS memory_available, sum(memory_quota_used) AS memory_quota_used,
       sum(memory_quota_available) AS memory_quota_available, sum(memory_shared_used) AS memory_shared_used,
       sum(memory_shared_available) AS memory_shared_available
FROM resgroup_status_input
GROUP BY cluster_id, group_id, datetime, hostname;

CREATE VIEW resgroup_status_per_segment AS
SELECT cluster_id, group_id, segment_id, datetime, hostname, cpu, memory_used, memory_available, memory_quota_used,
       memory_quota_available, memory_shared_used, memory_shared_available
FROM resgroup_status_input;

-- Cluster session snapshots, ADB 7 and ADB 6 (005 SessionDao)
CREATE TABLE session_v7 (
    cluster_id Int32,
    datetime DateTime,
    datid Nullable(Int64),
    datname Nullable(String),
    pid Int32,
    sess_id Int32,
    usesysid Nullable(Int64),
    usename Nullable(String),
    application_name Nullable(String),
    client_addr Nullable(String),
    client_hostname Nullable(String),
    client_port Nullable(Int32),
    backend_start Nullable(DateTime),
    xact_start Nullable(DateTime),
    query_start Nullable(DateTime),
    state_change Nullable(DateTime),
    state Nullable(String),
    query Nullable(String),
    rsgid Nullable(Int64),
    rsgname Nullable(String)
) ENGINE = MergeTree() PARTITION BY toYYYYMMDD(datetime) ORDER BY (cluster_id, sess_id, datetime);

CREATE TABLE session (
    cluster_id Int32,
    datetime DateTime,
    datid Nullable(Int64),
    datname Nullable(String),
    pid Int32,
    sess_id Int32,
    usesysid Nullable(Int64),
    usename Nullable(String),
    application_name Nullable(String),
    client_addr Nullable(String),
    client_hostname Nullable(String),
    client_port Nullable(Int32),
    backend_start Nullable(DateTime),
    xact_start Nullable(DateTime),
    query_start Nullable(DateTime),
    state_change Nullable(DateTime),
    waiting Nullable(UInt8),
    state Nullable(String),
    query Nullable(String),
    waiting_reason Nullable(String),
    rsgid Nullable(Int64),
    rsgname Nullable(String),
    rsgqueueduration Nullable(Float64),
    waiting_for_session_id Nullable(Int32)
) ENGINE = MergeTree() PARTITION BY toYYYYMMDD(datetime) ORDER BY (cluster_id, sess_id, datetime);
