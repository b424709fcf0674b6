#!/usr/bin/env bash
# Usage: build/resources.sh [build directory, default target]
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to target/classes
# (so they are on the compile and test class paths), their res/ is compiled by aapt with the app's own.
# aapt writes R for the app, for com.jalvovik.hdfc and for each AAR package with resources, and the
# resources file that Robolectric reads (named in target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=${1:-$root/target}
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
stamp=$t/aar-unpacked/.done
if [ ! -f "$stamp" ] || [ -n "$(find "$t/aar" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$t/aar-unpacked/$name"
    mkdir -p "$t/aar-unpacked/$name"
    (cd "$t/aar-unpacked/$name" && unzip -qo "$aar")
    if [ -f "$t/aar-unpacked/$name/classes.jar" ]; then
      (cd "$t/classes" && unzip -qo "$t/aar-unpacked/$name/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    fi
  done
  touch "$stamp"
fi
args=()
pkgs=(com.jalvovik.hdfc)
for d in "$t"/aar-unpacked/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version 19 \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.branevex.whizlib
PROPS
