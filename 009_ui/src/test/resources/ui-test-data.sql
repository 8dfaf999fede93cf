-- Rows the 009_ui tests start from (on top of 006_querydb's adcc.sql). Passwords: <user>-pass1.
INSERT INTO adcc."user" (username, roleid, password) VALUES
    ('admin', 1, public.crypt('admin-pass1', public.gen_salt('bf', 8))),
    ('viewer', 2, public.crypt('viewer-pass1', public.gen_salt('bf', 8)));
INSERT INTO adcc."user" (username, roleid, password, need_pwd_change) VALUES
    ('newbie', 2, public.crypt('newbie-pass1', public.gen_salt('bf', 8)), true);
UPDATE adcc.security_conf SET attempts_limit = 3;
-- the groups of stubs/ldap: adcc-admins -> admin, adcc-viewers -> user; adcc-other stays unmapped
INSERT INTO adcc.ldap_group (groupid, roleid, name) VALUES
    ('0a1b2c3d-0000-4000-8000-000000000001', 1, 'adcc-admins'),
    ('0a1b2c3d-0000-4000-8000-000000000002', 2, 'adcc-viewers');
INSERT INTO adcc.cluster (id, cluster_name, jdbc_url, username, encrypted_password, version) VALUES
    (1, 'c1', 'jdbc:postgresql://127.0.0.1:5432/none1', 'postgres', NULL, 6),
    (2, 'c2', 'jdbc:postgresql://127.0.0.1:5432/none2', 'postgres', NULL, 7);
INSERT INTO adcc.cluster_database (cluster_id, database) VALUES (1, 'db1'), (1, 'db2'), (2, 'db3');
INSERT INTO adcc.job_history (job_name, job_group, host_id, status, start_date, end_date, error_msg) VALUES
    ('DataCleanupJob', 'adcc', 'host-a', 'DONE', now() - interval '2 hour', now() - interval '119 minute', NULL),
    ('ExportJob', 'adcc', 'host-b', 'ERROR', now() - interval '1 hour', now() - interval '59 minute', 'target down'),
    ('DataCleanupJob', 'adcc', 'host-a', 'RUNNING', now(), NULL, NULL);
INSERT INTO quartz.qrtz_job_details VALUES
    ('adcc-scheduler', 'DataCleanupJob', 'adcc', 'Cleans old data', 'x.Job', true, false, false, false, NULL),
    ('adcc-scheduler', 'ExportJob', 'adcc', 'Exports data', 'x.Job', true, false, false, false, NULL);
INSERT INTO quartz.qrtz_triggers VALUES
    ('DataCleanupTrigger', 'adcc', 'DataCleanupJob', 'adcc', 'cleanup', 4102444800000, 1700000000000, 5, 'WAITING', 'CRON', 0, 0, NULL, 0, NULL, 'adcc-scheduler'),
    ('ExportTrigger', 'adcc', 'ExportJob', 'adcc', 'export', 4102444800000, 1700000000000, 5, 'ERROR', 'CRON', 0, 0, NULL, 0, NULL, 'adcc-scheduler');
