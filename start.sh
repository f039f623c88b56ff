#!/usr/bin/env bash
# The start (README): builds, then runs the app in its host, Robolectric, with mosquitto and the server stand-in
# (stubs/) on this machine. Lines typed on standard input act as the user (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false -Dmsaber.server.host=127.0.0.1 -Dmsaber.notice.host=127.0.0.2 \
  -Djavax.net.ssl.trustStore=target/authserver-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore com.lorvodor.msaber25.Daeduck.AppStart
