#!/bin/bash
# Run by Maven (exec-maven-plugin, process-test-classes) from the project root: starts the stub
# server (stubs/server.py, 127.0.0.1:8765) for the tests. An instance recorded in
# target/server.pid is stopped first. A watcher stops the server when Maven's JVM (this
# script's parent) ends, whether the tests pass or fail.
set -euo pipefail
pidfile=target/server.pid
if [ -f "$pidfile" ]; then kill "$(cat "$pidfile")" 2>/dev/null || true; rm -f "$pidfile"; sleep 0.5; fi
mvn_pid=$PPID
python3 stubs/server.py </dev/null >target/server.log 2>&1 &
pid=$!
echo "$pid" >"$pidfile"
( while kill -0 "$mvn_pid" 2>/dev/null && kill -0 "$pid" 2>/dev/null; do sleep 1; done
  kill "$pid" 2>/dev/null; [ "$(cat "$pidfile" 2>/dev/null)" != "$pid" ] || rm -f "$pidfile" ) </dev/null >/dev/null 2>&1 &
for _ in $(seq 100); do
  kill -0 "$pid" 2>/dev/null || { cat target/server.log; echo "stub server exited" >&2; exit 1; }
  if (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; then echo "stub server up (pid $pid)"; exit 0; fi
  sleep 0.1
done
echo "stub server did not answer on 127.0.0.1:8765" >&2
exit 1
