#!/usr/bin/env bash
# Makes R for an Android module (its own package, the packages of the project modules it uses,
# and every AAR package in android-deps) and the resource apk that Robolectric loads.
# usage: aapt.sh MODULE_DIR PACKAGE EXTRA_PACKAGES(':'-joined|none) MODULE_RES_DIRS(':'-joined|none)
set -euo pipefail
module=$1 package=$2 extra=$3 moduleRes=$4
root=$(cd "$(dirname "$0")/.." && pwd)
target="$module/target"
res=()
[ -d "$module/src/main/res" ] && res+=(-S "$module/src/main/res")
if [ "$moduleRes" != none ]; then
    IFS=: read -ra dirs <<< "$moduleRes"
    for dir in "${dirs[@]}"; do res+=(-S "$root/$dir"); done
fi
packages=()
[ "$extra" != none ] && packages+=("$extra")
for aar in "$root"/android-deps/target/aars/*; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id --min-sdk-version 21 --target-sdk-version 34 \
    -M "$module/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=$package
PROPS
