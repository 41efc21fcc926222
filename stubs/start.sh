#!/usr/bin/env bash
# Starts Live Horoscope with its stand-ins: the stand-in download server (stubs/fileserver, on 127.0.0.1:80/443)
# and the JVM settings that point the hosts the program downloads from at it, and the stand-in PDF printer.
# Usage (from the repository root, after the build): stubs/start.sh [java options ...]
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/fileserver/up.sh
stubs/printer/up.sh >/dev/null
exec java -Djdk.net.hosts.file=stubs/fileserver/hosts \
  -Djavax.net.ssl.trustStore=target/fileserver/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  "$@" -jar target/live-horoscope.jar
