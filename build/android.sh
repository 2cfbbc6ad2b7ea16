#!/usr/bin/env bash
# Unpacks the library AARs (copied by Maven to target/aar) and puts their classes on the class paths: Maven puts
# no AAR on one. Makes R (for the app and for each library AAR with resources) and the resource APK with
# Debian's aapt, and tells Robolectric where they are through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
manifest=$top/src/main/AndroidManifest.xml
args=() packages=()
mkdir -p "$target/classes" "$target/robolectric/com/android/tools"
for aar in "$target"/aar/*.aar; do
  lib=${aar%.aar} out=$target/classes
  [ "$(basename "$lib")" = monitor ] && out=$target/robolectric   # test only
  if [ "$aar" -nt "$lib/.unpacked" ]; then
    rm -rf "$lib" && mkdir -p "$lib" && (cd "$lib" && jar xf "$aar")
    [ -f "$lib/classes.jar" ] && (cd "$out" && jar xf "$lib/classes.jar" && rm -rf META-INF)
    touch "$lib/.unpacked"
  fi
  [ -d "$lib/res" ] || continue
  args+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$top/src/main/res" "${args[@]}" \
  -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=org.galdalin.kwjzew
PROPS
