#!/usr/bin/env bash
# The app's start: runs one of its screens under Robolectric (the Android host) and prints what the screen
# shows and what the session reported.
#   ./start.sh live -Drole=tutor|student [-Droom=r1 -DzeroLag=true -Did=2_stu -Dname=Ravi -Dfacing=0|1 -Dswitches=2 -Dseconds=20]
#   ./start.sh cards [-Dcards=file.json]
# The live screen needs the stand-in signaling server: give its address in SIGNALING_URL, or this script starts
# one on a free port and prints its address, so that a second run (SIGNALING_URL=… NO_BUILD=1 ./start.sh live …)
# joins the same room. NO_BUILD=1 skips the Maven build when it is already done.
set -euo pipefail
cd "$(dirname "$0")"
screen=${1:-live}
shift || true
case "$screen" in
  live) main=co.classplus.app.ui.antmedia.ui.session.activities.LiveSessionStart ;;
  cards) main=co.classplus.app.ui.common.dynamicscreen.StartScreen ;;
  *) echo "usage: ./start.sh live|cards [-Dname=value ...]" >&2; exit 2 ;;
esac
if [ -z "${NO_BUILD:-}" ]; then
  [ -d stubs/server/node_modules ] || npm ci --prefix stubs/server --no-audit --no-fund >/dev/null
  mvn -B -q -pl app -am test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath
fi
if [ "$screen" = live ] && [ -z "${SIGNALING_URL:-}" ]; then
  coproc SERVER { SIGNALING_PORT=0 exec node stubs/server/server.js; }
  trap 'kill $SERVER_PID 2>/dev/null || true' EXIT
  read -r line <&"${SERVER[0]}"
  SIGNALING_URL="http://127.0.0.1:${line#listening }"
  echo "signaling server: $SIGNALING_URL"
fi
java -Drobolectric.usePreinstrumentedJars=false -Drtc.signaling.url="${SIGNALING_URL:-}" "$@" \
  -cp "app/target/test-classes:app/target/classes:$(cat app/target/test.classpath)" \
  org.junit.runner.JUnitCore "$main"
