#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar
# (classes into target/classes, test-scope ones into target/test-classes) and makes R and
# target/resources.ap_ with Debian's aapt from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aarx && mkdir -p aarx classes test-classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for aar in aar/*/*.aar; do
    dir=aarx/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
    out=classes
    [[ $aar == aar/test/* ]] && out=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "../$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml
        res+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
