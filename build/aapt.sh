#!/usr/bin/env bash
# Compiles src/main/res with the AARs' resources by Debian's aapt against Android's framework-res.apk:
# writes R for the app's packages and each AAR package into $1 (sources), the resource APK to
# $2/resources.ap_ and the test config that hands manifest and APK to Robolectric.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
src="$1"; out="$2"
libs="$root/build/android-libs/target/aars"
args=() packages="com.cymezo.idPhotoVerify"
for dir in "$libs"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
mkdir -p "$src" "$out/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$src" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.cymezo.ErcunIDPhoto
PROPS
