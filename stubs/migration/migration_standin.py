#!/usr/bin/env python3
"""STAND-IN for an outside program: the migration service (Eureka application ADCC-MIGRATION).

Not the real service. It answers the one call the scheduler (008_scheduler MigrationServiceImpl)
and the UI (009_ui HttpMigrationClient) make:
  POST /api/migration/update/{adb|pg}   JSON body with the export target's JDBC URL ("jdbcUrl", or
                                        "url" from the UI), "username" and "password"
by creating the export target's tables in that database with psql: export_target.sql (next to this
file) for both profiles, plus export_target_pg.sql (the unique keys) for pg. 200 with an empty body on success; 500 with {"message": ...} when psql fails; 404 for
another path or profile.

It registers itself with the Eureka stand-in (so the callers find it) and renews every 30 s.
  python3 stubs/migration/migration_standin.py [--port 8091] [--eureka http://127.0.0.1:8761/eureka]
Needs psql on the PATH.
"""
import argparse
import json
import os
import re
import subprocess
import threading
import time
import urllib.error
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

APP = 'ADCC-MIGRATION'
HERE = os.path.dirname(os.path.abspath(__file__))
DDL = {'adb': ['export_target.sql'], 'pg': ['export_target.sql', 'export_target_pg.sql']}
JDBC_URL = re.compile(r'^jdbc:postgresql://([^/:?]+)(?::(\d+))?/([^?]+)')


def apply_schema(profile, body):
    url = body.get('jdbcUrl') or body.get('url') or ''
    m = JDBC_URL.match(url)
    if not m:
        raise ValueError('Not a PostgreSQL JDBC URL: ' + url)
    host, port, database = m.group(1), m.group(2) or '5432', m.group(3)
    env = dict(os.environ, PGPASSWORD=body.get('password') or '')
    files = [arg for name in DDL[profile] for arg in ('-f', os.path.join(HERE, name))]
    r = subprocess.run(['psql', '-X', '-q', '-v', 'ON_ERROR_STOP=1', '-h', host, '-p', port,
                        '-U', body.get('username') or 'postgres', '-d', database] + files,
                       env=env, capture_output=True, text=True)
    if r.returncode != 0:
        raise RuntimeError(r.stderr.strip())


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = re.sub('/+', '/', self.path)
        m = re.fullmatch(r'/api/migration/update/(\w+)', path)
        if not m or m.group(1) not in DDL:
            return self.reply(404, {'message': 'Not found: ' + self.path})
        try:
            body = json.loads(self.read_body() or b'{}')
            apply_schema(m.group(1), body)
        except Exception as e:
            return self.reply(500, {'message': str(e)})
        self.reply(200, None)

    def read_body(self):
        # Spring's RestTemplate may send the body chunked, without a Content-Length
        if 'chunked' not in (self.headers.get('Transfer-Encoding') or '').lower():
            return self.rfile.read(int(self.headers.get('Content-Length') or 0))
        data = b''
        while True:
            size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
            if size == 0:
                self.rfile.readline()
                return data
            data += self.rfile.read(size)
            self.rfile.readline()

    def reply(self, code, payload):
        data = b'' if payload is None else json.dumps(payload).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        print('%s %s' % (self.address_string(), fmt % args), flush=True)


def eureka_loop(eureka, port):
    instance_id = '127.0.0.1:%s:%d' % (APP.lower(), port)
    home = 'http://127.0.0.1:%d' % port
    instance = {'instance': {
        'instanceId': instance_id, 'hostName': '127.0.0.1', 'app': APP, 'ipAddr': '127.0.0.1',
        'status': 'UP', 'port': {'$': port, '@enabled': 'true'}, 'securePort': {'$': 443, '@enabled': 'false'},
        'homePageUrl': home, 'statusPageUrl': home + '/', 'healthCheckUrl': home + '/',
        'vipAddress': APP.lower(), 'dataCenterInfo': {
            '@class': 'com.netflix.appinfo.InstanceInfo$DefaultDataCenterInfo', 'name': 'MyOwn'}}}

    def call(method, path, payload=None):
        req = urllib.request.Request(eureka + path, method=method,
                                     data=None if payload is None else json.dumps(payload).encode(),
                                     headers={'Content-Type': 'application/json'})
        urllib.request.urlopen(req, timeout=5).close()

    registered = False
    while True:
        try:
            if registered:
                call('PUT', '/apps/%s/%s' % (APP, instance_id))
            else:
                call('POST', '/apps/' + APP, instance)
                registered = True
                print('registered with Eureka at ' + eureka, flush=True)
        except urllib.error.HTTPError as e:
            registered = registered and e.code != 404
        except Exception as e:
            print('Eureka not reachable: %s' % e, flush=True)
        time.sleep(30 if registered else 5)


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8091)
    parser.add_argument('--eureka', default='http://127.0.0.1:8761/eureka')
    args = parser.parse_args()
    threading.Thread(target=eureka_loop, args=(args.eureka.rstrip('/'), args.port), daemon=True).start()
    print('migration stand-in on 127.0.0.1:%d' % args.port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', args.port), Handler).serve_forever()
