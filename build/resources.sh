#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class paths, resources into aapt2's overlays) and links
# src/main/res with Debian's aapt2 into the R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf $T/aar-x $T/res-zip $T/generated-sources/r
mkdir -p $T/aar-x $T/res-zip $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar, folder for its classes
    local d=$T/aar-x/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
}

overlays=()
packages=br.com.lanlelin.utils
for aar in $T/aar/*.aar; do
    unpack "$aar" $T/classes
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        $AAPT2 compile --dir "$d/res" -o "$T/res-zip/$(basename "$d").zip"
        overlays+=(-R "$T/res-zip/$(basename "$d").zip")
    fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
for aar in $T/test-aar/*.aar; do
    unpack "$aar" $T/test-classes
done

$AAPT2 compile --dir src/main/res -o $T/res-zip/app.zip
$AAPT2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay --warn-manifest-validation \
    "${overlays[@]}" -R $T/res-zip/app.zip \
    --java $T/generated-sources/r --custom-package br.com.peldafen.hinario.ccb5 \
    --extra-packages "$packages" -o $T/resources.ap_
