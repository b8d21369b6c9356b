#!/usr/bin/env bash
# Resource apk and Robolectric config for the example host, the way build/aapt.sh makes them for the library:
# the same res (so the library's R ids stay valid), plus the example's manifest and assets.
# Usage: aapt.sh <target dir> <framework-res.apk>   (run by the pom.xml profile "example", after build/aapt.sh)
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/example/AndroidManifest.xml

res=(-S "$base/src/main/res")
packages=(com.common.android)
for aar in "$target"/aars/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/example-r"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$manifest" "${res[@]}" -A "$base/example/assets" -I "$framework" \
    -J "$target/example-r" -F "$target/example-resources.ap_"
# the library classes were compiled against build/aapt.sh's R ids: they must be the same here
ids() { grep -E '^ *(public static|0x)' "$1"; }  # the ids in R.java, not its comments
cmp -s <(ids "$target/example-r/com/common/android/R.java") <(ids "$target/generated-sources/r/com/common/android/R.java") \
    || { echo "example/aapt.sh: resource ids differ from the library's R" >&2; exit 1; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/example-resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.example.mkgame
PROPS
