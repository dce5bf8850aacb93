#!/bin/sh
# Puts the AARs that Maven copied to target/aar on the class path (their classes.jar unpacked into
# target/classes) and compiles their resources with the app's: Debian's aapt writes the R classes
# to target/generated-sources/r and the resource package Robolectric loads to target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
rm -rf target/aar-x
mkdir -p target/aar-x target/classes target/generated-sources/r
RES=""
PKGS=""
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        RES="$RES -S $dir/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
