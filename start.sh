#!/usr/bin/env bash
# Builds the app and runs a Robolectric-hosted class (default: AppStart, the app's start); see README.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
    "${1:-com.welrinia.cpicprivatedoctor.AppStart}" "${@:2}"
