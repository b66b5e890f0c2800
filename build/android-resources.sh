#!/usr/bin/env bash
# Unpacks the androidx/Material AARs that Maven copied to target/aars, puts their classes on the
# class path (target/classes; the test-only ones in target/test-classes), and runs Debian's aapt on
# src/main/res, the manifest and the AARs' res/: it writes R.java (final ids) for bee.mobile and each
# library package, and the resource apk that Robolectric reads (test_config.properties).
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
t=${BEE_TARGET:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aars/unpacked
res_args=(-S src/main/res)
packages=()
for aar in $t/aars/main/*.aar; do
  dir=$t/aars/unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $t/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] && continue
  dir=$t/aars/unpacked/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d $t/test-classes -x 'META-INF/*' 2>/dev/null || true
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I "$framework_res" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -J $t/generated-sources/r -F $t/bee-mobile-resources.apk --extra-packages "$extra"
echo "android_resource_apk=$(cd $t && pwd)/bee-mobile-resources.apk" > $t/test-classes/com/android/tools/test_config.properties
