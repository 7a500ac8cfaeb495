#!/usr/bin/env bash
# Stand-in for the app's Parse backend: stops the local Parse Server that start.sh started (by the pid it recorded).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="${KONNECT_SERVER_DATA:-$HERE/.data}"
PIDFILE="$DATA/server.pid"

if [ ! -f "$PIDFILE" ]; then
    echo "stop.sh: not running"
    exit 0
fi
PID="$(cat "$PIDFILE")"
if kill -0 "$PID" 2>/dev/null; then
    kill "$PID"
    for _ in $(seq 1 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.2
    done
    if kill -0 "$PID" 2>/dev/null; then
        kill -9 "$PID"
    fi
fi
rm -f "$PIDFILE"
echo "stop.sh: stopped"
