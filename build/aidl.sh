#!/usr/bin/env bash
# Generates the Java of the AIDL interfaces in src/main/aidl (Debian's aidl) into generated-sources/aidl.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}/generated-sources/aidl
mkdir -p "$out"
cd "$base/src/main/aidl"
find com -name '*.aidl' | while read -r f; do aidl --lang=java -I. -o "$out" "$f"; done
