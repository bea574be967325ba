#!/bin/bash
# Starts the app as a phone would: the stub course server, then the manifest's launcher activity under Robolectric,
# and prints what the screen shows. Extra arguments are passed to Maven (e.g. -Dstart.user=NAME -Dstart.password=PW).
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.app=true "$@"
