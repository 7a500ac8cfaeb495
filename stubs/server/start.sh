#!/usr/bin/env bash
# Stand-in for the app's Parse backend: starts the local Parse Server (parse-server from npm, the
# cloud code in cloud/, settings in config.js) in the background on 127.0.0.1 and prints its URL;
# the same process runs the S3 stand-in (adapters/s3-standin.js) on port "1" and the server's port.
# Makes sure PostgreSQL runs on 127.0.0.1:5432 (installing Debian's postgresql where it is
# missing) and that the database exists. A second call while the server runs just prints the URL.
#
# Environment: KONNECT_SERVER_PORT (1337), KONNECT_SERVER_DATA (stubs/server/.data), KONNECT_DB (konnect_c1).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${KONNECT_SERVER_PORT:-1337}"
DATA="${KONNECT_SERVER_DATA:-$HERE/.data}"
URL="http://127.0.0.1:$PORT/parse"
DB="${KONNECT_DB:-konnect_c1}"
PG=(-h 127.0.0.1 -p 5432 -U postgres)

healthy() {
    curl -sf -m 2 "$URL/health" >/dev/null 2>&1
}

running() {
    [ -f "$DATA/server.pid" ] && kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null
}

wait_healthy() {
    for _ in $(seq 1 120); do
        if healthy; then
            echo "$URL/"
            return 0
        fi
        if ! running; then
            echo "start.sh: the server stopped; last lines of $DATA/server.log:" >&2
            tail -n 30 "$DATA/server.log" >&2 || true
            return 1
        fi
        sleep 0.5
    done
    echo "start.sh: no answer from $URL/health after 60 s" >&2
    return 1
}

if healthy; then
    echo "$URL/"
    exit 0
fi
if running; then
    wait_healthy
    exit $?
fi

# PostgreSQL on 127.0.0.1:5432
if ! pg_isready -q -h 127.0.0.1 -p 5432 2>/dev/null; then
    if [ ! -d /etc/postgresql ] || [ -z "$(ls /etc/postgresql)" ]; then
        apt-get update
        DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
        # as on the machines this project runs on: local connections are trusted
        for hba in /etc/postgresql/*/main/pg_hba.conf; do
            sed -i '1i host all all 127.0.0.1/32 trust' "$hba"
        done
    fi
    VERSION="$(ls /etc/postgresql | sort -V | tail -n 1)"
    # a cluster that the install already started only needs the new pg_hba.conf read
    pg_ctlcluster --skip-systemctl-redirect "$VERSION" main start ||
        pg_ctlcluster --skip-systemctl-redirect "$VERSION" main reload
    for _ in $(seq 1 60); do
        pg_isready -q -h 127.0.0.1 -p 5432 && break
        sleep 0.5
    done
fi
if ! psql "${PG[@]}" -d "$DB" -Atqc 'select 1' >/dev/null 2>&1; then
    createdb "${PG[@]}" "$DB"
fi

# (again when package-lock.json changed since the last install)
if [ ! -d "$HERE/node_modules" ] || [ "$HERE/package-lock.json" -nt "$HERE/node_modules/.package-lock.json" ]; then
    (cd "$HERE" && npm ci --no-audit --no-fund)
fi

mkdir -p "$DATA"
KONNECT_SERVER_PORT="$PORT" KONNECT_SERVER_DATA="$DATA" \
    setsid nohup node "$HERE/index.js" >>"$DATA/server.log" 2>&1 < /dev/null &
echo $! > "$DATA/server.pid"

wait_healthy
