#!/bin/sh
# Starts the game under Robolectric (see Launcher): reads "handlerName {json}" lines and !host events
# from standard input and prints what the Java side sends back.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.raldarix.HAHW.Launcher
