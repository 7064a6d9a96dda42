#!/usr/bin/env bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied, puts their classes into the
# class output, links the app's resources with theirs through Debian's aapt (R.java for each
# package) and tells Robolectric where the linked resources are.
# Usage: link-resources.sh <build dir> <generated sources dir> <framework-res.apk>
set -euo pipefail
out=$1; gen=$2; framework=$3; aars=$out/aar
mkdir -p "$out/classes" "$gen" "$aars/x" "$out/test-classes/com/android/tools"
res=(); pkgs=com.nhn.android.searchserviceapi
for a in "$aars"/*.aar; do
  d=$aars/x/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$out/classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$gen" --extra-packages "$pkgs" -F "$out/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quatenix.office\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" "$PWD/src/main/assets" \
  > "$out/test-classes/com/android/tools/test_config.properties"
