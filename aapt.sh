#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes.jar into
# target/classes), then has Debian's aapt make the R classes and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=$PWD/target res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d" && unzip -qo "$d/classes.jar" -d "$t/classes"
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        # Debian's aapt wants <item type="id"/> where newer AARs write <id/>
        sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/values.xml
        res+=(-S "$d/res") pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.talkienet.poc\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
