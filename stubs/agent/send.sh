#!/usr/bin/env bash
# STAND-IN launcher for ExtensionSender.java (the database-side extension stand-in). It runs the
# sender with the agent's classes and dependencies (002_io/target/classes, built by mvn) and the
# stand-in JNI library (built by build.sh). Arguments go to the sender, e.g.
#   stubs/agent/send.sh --dir /tmp/adcc --socket ulp.sock --what all --queries 2
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(dirname "$(dirname "$here")")"
[ -f "$here/target/libSocketService.so" ] || "$here/build.sh" > /dev/null
cp_file="$here/target/classpath.txt"
if [ ! -s "$cp_file" ]; then
    (cd "$root" && mvn -B -q dependency:build-classpath -pl 002_io -Dmdep.outputFile="$cp_file")
fi
exec java -cp "$root/002_io/target/classes:$(cat "$cp_file")" \
    -Dadcc.agent.jni.library="$here/target/libSocketService.so" \
    "$here/ExtensionSender.java" "$@"
