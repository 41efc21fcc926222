#!/usr/bin/env bash
# Starts the stand-in download server (serve.py) in the background unless it runs already, serving the built jar
# as the product site's liveHoroscope.jar and beta jar, and waits until its trust store exists.
cd "$(dirname "$0")/../.."
jar=$PWD/target/live-horoscope.jar
if ! pgrep -f 'stubs/fileserver/serve.py' >/dev/null; then
  mkdir -p target
  python3 stubs/fileserver/serve.py \
    --serve "download.example/liveHoroscope/liveHoroscope.jar=$jar" \
    --serve "download.example/liveHoroscope/liveHoroscope-beta.jar=$jar" \
    > target/fileserver.log 2>&1 &
fi
for _ in $(seq 50); do [ -f target/fileserver/truststore.p12 ] && exit 0; sleep 0.2; done
echo "stand-in download server did not start: see target/fileserver.log" >&2
exit 1
