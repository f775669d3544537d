#!/usr/bin/env bash
# Starts the app's local back end; safe to run again (every step checks before it acts).
#   1. npm packages (npm ci from package-lock.json) when server/node_modules is missing
#   2. PostgreSQL 15 cluster "main" (created if missing, started if down) on 127.0.0.1:5432
#   3. role/database dealndiscount (password dealndiscount) with the postgis extension
#   4. parse-server on http://127.0.0.1:1337/parse in the background (log: server/parse.log)
#   5. waits for /parse/health, then seeds Category, ThemeColor and two users (seed.js)
# Set SKIP_SEED=1 to skip step 5; HEALTH_TIMEOUT (seconds, default 60) bounds the wait.
set -euo pipefail

cd "$(dirname "$(readlink -f "$0")")"
SERVER_DIR=$PWD

PG_VERSION=15
PG_CLUSTER=main
PG_PORT=5432
DB_NAME=dealndiscount
DB_USER=dealndiscount
DB_PASS=dealndiscount
PARSE_PORT=${PARSE_PORT:-1337}
HEALTH_URL="http://127.0.0.1:${PARSE_PORT}/parse/health"
HEALTH_TIMEOUT=${HEALTH_TIMEOUT:-60}
LOG_FILE="$SERVER_DIR/parse.log"
PID_FILE="$SERVER_DIR/parse.pid"

log() { echo "[start.sh] $*"; }
die() { echo "[start.sh] ERROR: $*" >&2; exit 1; }

# Runs a command as the postgres OS user (peer authentication over the local socket).
as_postgres() {
  if [ "$(id -un)" = postgres ]; then
    "$@"
  elif [ "$(id -u)" -eq 0 ]; then
    runuser -u postgres -- "$@"
  else
    sudo -u postgres -- "$@"
  fi
}
psql_su() { as_postgres psql -p "$PG_PORT" -X -v ON_ERROR_STOP=1 -qtA "$@"; }

# --- 1. npm packages -------------------------------------------------------------------------
if [ ! -d node_modules/parse-server ]; then
  if [ -f package-lock.json ]; then
    log "installing npm packages (npm ci)"
    npm ci --no-audit --no-fund
  else
    log "installing npm packages (npm install)"
    npm install --no-audit --no-fund
  fi
fi

# --- 2. PostgreSQL cluster -------------------------------------------------------------------
command -v pg_lsclusters >/dev/null || die "postgresql-common missing (apt-get install -y postgresql-15 postgresql-15-postgis-3)"
[ -x /usr/lib/postgresql/$PG_VERSION/bin/postgres ] || die "postgresql-$PG_VERSION missing (apt-get install -y postgresql-15 postgresql-15-postgis-3)"

if ! pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c {f=1} END {exit !f}'; then
  log "creating cluster $PG_VERSION/$PG_CLUSTER"
  pg_createcluster "$PG_VERSION" "$PG_CLUSTER" --port "$PG_PORT"
fi
status=$(pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c {print $4}')
if [ "$status" != online ]; then
  log "starting cluster $PG_VERSION/$PG_CLUSTER"
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p "$PG_PORT" && break
  sleep 1
done
pg_isready -q -h 127.0.0.1 -p "$PG_PORT" || die "PostgreSQL does not answer on 127.0.0.1:$PG_PORT"

# --- 3. role, database, postgis ----------------------------------------------------------------
if [ "$(psql_su -d postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" != 1 ]; then
  log "creating role $DB_USER"
  psql_su -d postgres -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ "$(psql_su -d postgres -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" != 1 ]; then
  log "creating database $DB_NAME"
  psql_su -d postgres -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi
# parse-server (not a superuser) cannot create the extension itself.
psql_su -d "$DB_NAME" -c "CREATE EXTENSION IF NOT EXISTS postgis" 2>&1 | grep -v 'already exists, skipping' || true
[ "$(psql_su -d "$DB_NAME" -c "SELECT 1 FROM pg_extension WHERE extname = 'postgis'")" = 1 ] \
  || die "postgis extension missing in $DB_NAME (apt-get install -y postgresql-15-postgis-3)"

# --- 4. parse-server ---------------------------------------------------------------------------
healthy() { curl -fsS -m 3 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'; }
running_pid() {
  local pid
  [ -f "$PID_FILE" ] || return 1
  pid=$(cat "$PID_FILE")
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null \
    && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q "$SERVER_DIR/index.js" \
    && echo "$pid"
}

if pid=$(running_pid); then
  log "parse-server already running (pid $pid)"
elif healthy; then
  log "a parse-server started elsewhere already answers on $HEALTH_URL: using it"
else
  if (exec 3<>"/dev/tcp/127.0.0.1/$PARSE_PORT") 2>/dev/null; then
    die "port $PARSE_PORT on 127.0.0.1 is already in use by another process"
  fi
  log "starting parse-server (log: $LOG_FILE)"
  nohup setsid node "$SERVER_DIR/index.js" >>"$LOG_FILE" 2>&1 </dev/null &
  echo $! >"$PID_FILE"
fi

log "waiting for $HEALTH_URL (up to ${HEALTH_TIMEOUT}s)"
deadline=$((SECONDS + HEALTH_TIMEOUT))
until healthy; do
  if ! running_pid >/dev/null; then
    tail -n 30 "$LOG_FILE" >&2 || true
    die "parse-server exited; see $LOG_FILE"
  fi
  if [ "$SECONDS" -ge "$deadline" ]; then
    tail -n 30 "$LOG_FILE" >&2 || true
    die "parse-server not healthy after ${HEALTH_TIMEOUT}s; see $LOG_FILE"
  fi
  sleep 1
done
log "parse-server is up: http://127.0.0.1:$PARSE_PORT/parse"

# --- 5. seed -----------------------------------------------------------------------------------
if [ "${SKIP_SEED:-0}" != 1 ]; then
  node "$SERVER_DIR/seed.js"
fi
