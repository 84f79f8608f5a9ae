#!/bin/bash
# Puts each AAR's classes on the class path and makes R for the app, its library and every AAR package with aapt.
set -e
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S "$top/src/main/res")
pkgs=com.zalsavan.libaddison
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ "$f" -nt "$d" ] && rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$p" ] && pkgs=$pkgs:$p
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
# Every host the app's code names points at this machine, where the stand-in content server answers.
{ cat "$top/stubs/server/hosts"; grep -rhoE 'https?://[A-Za-z0-9.-]+\.[A-Za-z]+' "$top/src/main/java" | sed 's|.*://|127.0.0.1 |'; } \
  | grep -v '^#' | sort -u > "$target/hosts"
