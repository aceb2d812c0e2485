#!/usr/bin/env bash
# Build step (Maven generate-sources): puts the classes of every unpacked AAR on the class path
# (target/classes) and runs Debian's aapt over the app's resources and the AARs' resources. It makes
# the R classes (com.bytedance.read.R, each AAR package's R and the extra packages the code imports)
# and the resource package target/read.ap_ that Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-classes" "$target/generated-sources/r"

res_args=(-S "$root/src/main/res")
packages=com.bytedance.polaris:com.ss.android.videoweb.sdk:com.android.ttcjpaysdk
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.classes-done" ]; then
        (cd "$target/aar-classes" && unzip -qo "$dir/classes.jar")
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$target/aar-classes" && unzip -qo "$jar")
        done
        touch "$dir/.classes-done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$package" ] && packages="$packages:$package"
    fi
done

asset_args=()
[ -d "$root/src/main/assets" ] && asset_args=(-A "$root/src/main/assets")
rm -rf "$target/aar-classes/META-INF"
cp -r "$target/aar-classes/." "$target/classes/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    "${asset_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/read.ap_" \
    --custom-package com.bytedance.read --extra-packages "$packages"
