#!/usr/bin/env bash
# Builds the driver, starts the Kintone stand-in on a loopback port and opens sqlline connected to it.
# Usage: ./sqlline.sh [PORT] [extra connection properties, e.g. "PageSize=2;UseCursor=true"]
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8089}
extra=${2:-}
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" standin.KintoneStandIn "$port" stubs/seed.json &
standin=$!
trap 'kill $standin 2>/dev/null' EXIT
sleep 1
# a terminal that reports no width (such as a pipe) would draw empty columns
width=$(stty size 2>/dev/null | cut -d' ' -f2)
[ "${width:-0}" -gt 0 ] 2>/dev/null || width=160
java -cp "$cp" sqlline.SqlLine --maxWidth="$width" --verbose=true --isolation=TRANSACTION_NONE -u "jdbc:kintone:URL=http://127.0.0.1:$port;User=admin;Password=secret;$extra" -n admin -p secret
