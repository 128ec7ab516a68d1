#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, runs Debian's aapt to make R.java and target/resources.ap_, and writes the
# config through which Robolectric finds the app's manifest, resources and assets.
set -euo pipefail
package="$1"
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

# unpack AAR_DIR CLASSES_DIR: each AAR's classes.jar and libs/*.jar go into CLASSES_DIR.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        if [ "$2" = "$target/test-classes" ] && [ -e "$target/aar/main/$name.aar" ]; then continue; fi
        dir="$target/aar/exploded/$name"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
        done
    done
}
rm -rf "$target/aar/exploded"
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# The app's resources first, then each main AAR's; every AAR with resources gets its own R.
resources=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar; do
    dir="$target/aar/exploded/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resources+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -0 jpg -0 jpeg -0 png -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$package
EOF
