#!/usr/bin/env bash
# Makes R for the app and for each library with resources (Debian's aapt, final ids), the resource
# package Robolectric loads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
out=${AAPT_OUT:-$app/target}
aars=$root/aar/target/aar
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
args=()
packages=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    --extra-packages "$extra" -I "$fw" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.miratia.drawingboard
PROPS
