#!/bin/sh
# Starts the watch platform stand-in (stubs/server) alone: TCP 7810 and HTTP 8889, or the two ports given.
# Builds the test classes (the stand-in is a test source root) and runs it with the tests' class path.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/server.classpath
exec java -Djdk.net.hosts.file=stubs/hosts -cp "target/test-classes:target/classes:$(cat target/server.classpath)" \
    com.telvetec.childwatch.platform.PlatformServer "$@"
