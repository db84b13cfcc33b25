#!/usr/bin/env bash
# Packages src/main/res and the editor assets with Debian's aapt into target/resources.ap_,
# with ids pinned to the committed R.java, and tells Robolectric where to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${BUILD_DIR:-$PWD/target}
out=$target/res-build
rm -rf "$out" && mkdir -p "$out" "$target/assets" "$target/test-classes/com/android/tools"
cp -r src/main/res "$out/res"
java build/GenPublic.java src/main/java/com/pelmenix/R.java "$out/res" > "$out/res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" -J "$out"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelmenix
PROPS
