#!/usr/bin/env bash
# Run by Maven (generate-sources): Maven puts no .aar on a classpath, so each aar that copy-dependencies left in
# target/aar is unpacked, its classes go to target/classes and its res/ to Debian's aapt, which makes R for the app
# and each library package with resources, and the resource apk Robolectric loads.
set -euo pipefail
target=target
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"
res=()
pkgs=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "../../$jar")
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt reads no <id name="x"/> tags
        [ -f "$dir/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
