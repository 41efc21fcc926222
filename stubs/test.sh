#!/usr/bin/env bash
# Builds and tests Live Horoscope: the tests run the program's own downloads against the stand-in download
# server (stubs/fileserver, started here unless it runs), print to the stand-in PDF printer (stubs/printer, set
# up here) and show its windows under a virtual X display (xvfb-run).
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/fileserver/up.sh
stubs/printer/up.sh >/dev/null
xvfb-run -a -s "-screen 0 1600x1000x24" mvn -B package "$@"
