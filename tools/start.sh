#!/usr/bin/env bash
# Starts the program: the backend replacement server (stubs/backend), then the launcher activity
# under Robolectric, which follows the route the app takes and prints where it landed.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/install-apt-deps.sh >/dev/null
data=$(mktemp -d)
python3 stubs/backend/server.py --port 8085 --data "$data" &
server=$!
trap 'kill $server' EXIT
log=$(mktemp)
if ! mvn -B -q test -Dtest=LaunchTest#firstLaunch -Dsurefire.failIfNoSpecifiedTests=false > "$log" 2>&1; then
  tail -40 "$log"; exit 1
fi
grep -E '^(route|landed)' "$log"
