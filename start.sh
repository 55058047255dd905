#!/usr/bin/env bash
# Starts the app: the backend stand-in (stubs/backend) on 127.0.0.1:$PORT, then the launcher
# activity under Robolectric (src/test/java/com/briralio/platcarc/Launcher.java).
set -euo pipefail
cd "$(dirname "$0")"
export PORT="${PORT:-3000}"
[ -d stubs/backend/node_modules ] || (cd stubs/backend && npm ci --no-audit --no-fund)
mkdir -p target
node stubs/backend/server.js > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
sleep 1
mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false | grep -E "SCREEN|ERROR|FAIL" || true
