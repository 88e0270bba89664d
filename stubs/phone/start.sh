#!/usr/bin/env bash
# Starts the phone stand-in: builds the app, then runs it under Robolectric, reading commands on
# standard input. Usage: bash stubs/phone/start.sh DATA-FOLDER [system properties for the app...]
# e.g. bash stubs/phone/start.sh /tmp/phone -Dreaderspodcasts.catalogue.itunes=http://127.0.0.1:8081
set -euo pipefail
cd "$(dirname "$0")/../.."
DATA=$(realpath -m "${1:?usage: start.sh DATA-FOLDER [-Dname=value ...]}"); shift
mkdir -p "$DATA"
mvn -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.classpath -Dmdep.includeScope=test </dev/null >&2 \
  || mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.classpath -Dmdep.includeScope=test </dev/null >&2
exec java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Dphone.data="$DATA" "$@" -cp "target/test-classes:target/classes:$(cat target/phone.classpath)" \
  org.junit.runner.JUnitCore com.syvefen.readerspodcasts.phone.Phone
