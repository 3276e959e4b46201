#!/usr/bin/env bash
# Starts the app under Robolectric: ./start.sh USER PASSWORD IP PORT SECONDS
# (the stand-in server first: java stubs/lyrix-server/lyrixserver/LyrixServer.java PORT USER:PASSWORD)
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    css.aamsystems.com.lyrixnotification.AppStart "$@"
