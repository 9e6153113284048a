#!/bin/sh
# Starts the platform stand-in and both launchers of the app under Robolectric (the Android host
# here) with the hosts file (stubs/hosts), logs in as a new user would and prints what the home
# screen shows. The run is stubs/start/.../StartApp.java; Maven passes the hosts file to the JVM.
set -e
cd "$(dirname "$0")/.."
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
