#!/usr/bin/env bash
# The Android part of the build. Maven runs it (exec-maven-plugin, generate-sources) with the build
# folder as its argument, after maven-dependency-plugin copied the AARs into target/aar/main (compile
# and provided scope) and target/aar/all (every scope). It
#  1. unpacks each AAR's classes.jar and libs/*.jar, META-INF kept (Kotlin finds top-level functions
#     through META-INF/*.kotlin_module), into target/classes, or target/test-classes for test-only AARs;
#  2. rewrites the unpacked res for Debian's old aapt: <id name="x"/> becomes <item type="id" name="x"/>,
#     and android:lStar (newer than its framework-res) is dropped;
#  3. merges the manifest: the app's, with what ui-test-manifest declares (ComponentActivity, which
#     createAndroidComposeRule launches), as Gradle merges it for tests, and with stubs/AndroidManifest.xml
#     (the sign-in stand-in's provider entry). Robolectric finds activities and services in the binary
#     manifest of the resource APK, so aapt gets the merged one;
#  4. runs aapt: R.java for the app and every main AAR's package into target/generated-sources/r
#     (javac compiles it before Kotlin), and the resource APK target/android/resources.ap_, from the
#     app's res and each main AAR's;
#  5. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
work=$target/android
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work/aar" "$work/aapt" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    unzip -q -o "$aar" -d "$dir"
    out=$target/test-classes
    if [ -f "$target/aar/main/$name.aar" ]; then
        out=$target/classes
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        if [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$out"
        fi
    done
done

{ grep -rlE '<id name=|lStar' "$work"/aar/*/res --include='*.xml' || true; } | xargs -r sed -i \
    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr name="android:lStar"\s*/>||g' -e 's| android:lStar="[^"]*"||g'

extra=$(sed -n '/<application>/,/<\/application>/{//!p}' "$work"/aar/androidx.compose.ui.ui-test-manifest-*/AndroidManifest.xml \
        "$base/stubs/AndroidManifest.xml") \
    awk '/<\/application>/ { print ENVIRON["extra"] } { print }' "$base/src/main/AndroidManifest.xml" \
    > "$work/AndroidManifest.xml"
# android:usesPermissionFlags (API 31) is unknown to Debian's framework-res: aapt gets the manifest
# without it.
sed 's| android:usesPermissionFlags="[^"]*"||' "$work/AndroidManifest.xml" > "$work/aapt/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay -J "$gen" -M "$work/aapt/AndroidManifest.xml" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$work/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$work/resources.ap_
android_merged_manifest=$work/AndroidManifest.xml
android_custom_package=com.velmera.attendance
EOF
