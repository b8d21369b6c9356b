#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the classes of the unpacked AARs on the class
# paths, makes R.java and the resource apk with Debian's aapt, and writes Robolectric's test config.
# Usage: aapt.sh <target dir> <framework-res.apk> [<manifest> <assets dir> <apk name>]
# (the library's own manifest and test assets by default; the example host passes its own)
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=${3:-$base/src/main/AndroidManifest.xml}
assets=${4:-$base/src/test/assets}
apk=$target/${5:-resources}.ap_
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for dir in aars test-aars; do
    for aar in "$target/$dir"/*.aar; do
        [ "${aar%.aar}" -nt "$aar" ] && continue
        rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
        # Debian's aapt reads <item type="id"> but not the newer <id> tag
        find "${aar%.aar}" -path '*/res/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
    done
done
for jar in "$target"/aars/*/classes.jar; do unzip -qo "$jar" -d "$target/classes"; done
for jar in "$target"/test-aars/*/classes.jar; do unzip -qo "$jar" -d "$target/test-classes"; done

res=(-S "$base/src/main/res")
packages=(com.common.android)
for aar in "$target"/aars/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M "$manifest" "${res[@]}" -A "$assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=$package
PROPS
