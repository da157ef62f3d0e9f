#!/usr/bin/env bash
# Unpacks each AAR (classes onto target/classes, resources into aapt) and generates R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
resdirs=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]  # 11: only META-INF inside
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dordalix.app.freader
P
