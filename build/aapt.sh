#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt) and runs aapt,
# which writes R for the app, its SDK packages and each AAR package that has resources.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r"
res_args=() pkgs="com.lornelia.cloudpcsdk:com.lornelia.gamestream.core"
for aar in "$out"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$pkgs"
