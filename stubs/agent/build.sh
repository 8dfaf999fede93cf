#!/usr/bin/env bash
# STAND-IN build: compiles the stand-in JNI socket library (SocketService.c) with gcc into
# stubs/agent/target/libSocketService.so. The agent loads it when started with
# -Dadcc.agent.jni.library=<that path> (see NativeUtils).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target
gcc -O2 -Wall -fPIC -shared \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/libSocketService.so SocketService.c
echo "built $(pwd)/target/libSocketService.so"
