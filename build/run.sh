#!/usr/bin/env bash
# bash build/run.sh test: builds the app and runs its tests.
# bash build/run.sh start: starts the server stand-in and the app under Robolectric, writes screen.png
# and prints the texts of the first screen.
# Both install first what the build needs and is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res unzip
fi
case "${1:-}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=StartApp ;;
    *) echo "usage: bash build/run.sh test|start" >&2; exit 2 ;;
esac
