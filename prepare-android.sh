#!/usr/bin/env bash
# Puts the support library's AARs to use: their classes go into target/classes (on the compile
# and test class paths), their resources go with the app's to Debian's aapt, which writes R.
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
