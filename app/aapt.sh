#!/bin/bash
# Makes R.java (app + every AAR package) and resources.ap_ with Debian's aapt from src/main/res,
# the manifest and the res/ of each AAR that libs/ unpacked; writes Robolectric's test_config.properties.
# usage: aapt.sh <repo root> <app target dir>
set -euo pipefail
root=$1; out=$2
aars=$root/libs/target/aars
args=(-S "$root/src/main/res")
pkgs=()
for d in "$aars"/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
    if [ -f "$d/AndroidManifest.xml" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.fenvora$' | sort -u | paste -sd:)
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$extra" 2>&1 | { grep -v "nothing matches overlay file" || true; }
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.fenvora
PROPS
