#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (list in $1), puts their classes on the class path and
# runs Debian's aapt: R classes for the app and the libraries, and the resource apk Robolectric loads.
set -euo pipefail
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "run \`apt-get install -y aapt android-framework-res unzip\` first" >&2
  exit 1
fi
list=$(realpath "$1")
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes target/test-classes/com/android/tools

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
args=(-S src/main/res); libs=()
IFS=: read -ra aars < "$list" || true
i=0
for aar in "${aars[@]}"; do
  d=target/aar/$((i++))-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then libs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
if [ ${#libs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${libs[@]}" | sort -u | paste -sd: -)")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I "$framework" "${args[@]}" -J target/generated-sources/r -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=$(pkg_of src/main/AndroidManifest.xml)
PROPS
