#!/usr/bin/env bash
# Starts Live Horoscope with its stand-ins: the stand-in download server (stubs/fileserver, on 127.0.0.1:80/443,
# started here unless one runs already) and the JVM settings that point the hosts the program downloads from at it.
# Usage (from the repository root, after the build): stubs/start.sh [java options ...]
set -euo pipefail
cd "$(dirname "$0")/.."
jar=target/live-horoscope.jar
store=target/fileserver/truststore.p12
if ! pgrep -f 'stubs/fileserver/serve.py' >/dev/null; then
  python3 stubs/fileserver/serve.py \
    --serve "download.example/liveHoroscope/liveHoroscope.jar=$jar" \
    --serve "download.example/liveHoroscope/liveHoroscope-beta.jar=$jar" \
    > target/fileserver.log 2>&1 &
  for _ in $(seq 50); do [ -f "$store" ] && break; sleep 0.2; done
fi
exec java -Djdk.net.hosts.file=stubs/fileserver/hosts \
  -Djavax.net.ssl.trustStore="$store" -Djavax.net.ssl.trustStorePassword=changeit \
  "$@" -jar "$jar"
