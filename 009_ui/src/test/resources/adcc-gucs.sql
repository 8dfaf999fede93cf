-- Added to a stand-in cluster (stubs/cluster) by the 009_ui cluster tests: pg_settings also lists the
-- adcc.* GUCs of the database-side extension that have a value in the session. PostgreSQL keeps a
-- custom option set with ALTER DATABASE ... SET as a placeholder, which pg_settings leaves out.
SET allow_system_table_mods = on;
CREATE OR REPLACE VIEW pg_catalog.pg_settings AS
SELECT a.name, a.setting, a.unit, a.category, a.short_desc, a.extra_desc, a.context, a.vartype, a.source,
       a.min_val, a.max_val, a.enumvals, a.boot_val, a.reset_val, a.sourcefile, a.sourceline, a.pending_restart
FROM pg_show_all_settings() a(name, setting, unit, category, short_desc, extra_desc, context, vartype, source,
                             min_val, max_val, enumvals, boot_val, reset_val, sourcefile, sourceline, pending_restart)
UNION ALL
SELECT g.name, current_setting(g.name, true), NULL, 'Customized Options', g.name, NULL, 'sighup', g.vartype,
       'database', NULL, NULL, NULL, NULL, NULL, NULL, NULL, false
FROM (VALUES ('adcc.monitor_inner_queries', 'bool'), ('adcc.monitor_utility_inner_queries', 'bool'),
             ('adcc.explain_log_analyze', 'bool'), ('adcc.explain_log_buffers', 'bool'),
             ('adcc.explain_log_timing', 'bool'), ('adcc.explain_log_verbose', 'bool'),
             ('adcc.explain_log_min_duration', 'integer')) g (name, vartype)
WHERE current_setting(g.name, true) IS NOT NULL;
RESET allow_system_table_mods;
