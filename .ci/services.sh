#!/usr/bin/env bash
# Starts the services the tests and programs need on this machine (idempotent, runs as root, no input):
# the own PostgreSQL (127.0.0.1:5432) and ClickHouse from Debian's clickhouse-server package (HTTP 127.0.0.1:8123).
set -euo pipefail

# PostgreSQL: start the installed cluster if it is not running
if ! pg_isready -h 127.0.0.1 -p 5432 -q; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql | head -n 1)" main start
    for _ in $(seq 1 30); do pg_isready -h 127.0.0.1 -p 5432 -q && break; sleep 1; done
fi

# ClickHouse: install if missing, then run the server binary in the background (no systemd here)
if [ ! -x /usr/sbin/clickhouse-server ] || ! command -v clickhouse-client > /dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q clickhouse-server clickhouse-client
fi
if ! curl -sf http://127.0.0.1:8123/ping > /dev/null; then
    install -d -o clickhouse -g clickhouse /var/lib/clickhouse /var/log/clickhouse-server
    (cd /var/lib/clickhouse && setsid runuser -u clickhouse -- /usr/sbin/clickhouse-server \
        --config=/etc/clickhouse-server/config.xml > /var/log/clickhouse-server/stdout.log 2>&1 < /dev/null &)
    for _ in $(seq 1 60); do curl -sf http://127.0.0.1:8123/ping > /dev/null && break; sleep 1; done
    curl -sf http://127.0.0.1:8123/ping > /dev/null || { tail -n 50 /var/log/clickhouse-server/*.log; exit 1; }
fi
