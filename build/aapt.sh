#!/usr/bin/env bash
# Builds the app's resources as the Android build would: unpacks the androidx AARs that
# dependency:copy-dependencies left in target/aars, runs Debian's aapt over src/main/res and
# each AAR's res, writes R.java for the app and every AAR package, and tells Robolectric
# where the resource APK is (com/android/tools/test_config.properties).
set -euo pipefail
T=${1:-target}
rm -rf $T/aar-ex $T/generated-sources/r
mkdir -p $T/aar-ex $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar-ex/$(basename "$a" .aar)
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in $T/test-aars/*.aar; do   # test-only AARs (androidx.test): classes for the test classpath
  [ -f "$T/aars/$(basename "$a")" ] && continue
  d=$T/aar-ex/test-$(basename "$a" .aar); mkdir -p "$d" $T/test-aar-classes; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-aar-classes -x 'META-INF/*'
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=org.pridefen.red
P
