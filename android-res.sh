#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs Maven resolved, puts their
# classes on the classpath (target/classes, or target/test-classes for test-only AARs), and links the app's and
# the AARs' resources with Debian's aapt v1 into R.java files and the resource apk that Robolectric loads.
# Usage: android-res.sh <basedir> <target>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
assets=()

# unpack one AAR: its classes go to $2, its res/ and assets/ to the aapt inputs
unpack() {
    local aar=$1 classes=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
        for jar in "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
        done
        if [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$dir/assets" ]; then assets+=("$dir/assets"); fi
}

# rewrite what aapt v1 rejects in aapt2-era resources
fix_res() {
    local res=$1
    # <id name="x"/> in values, and format on android: attrs inside declare-styleable
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")( */)?>#<item type="id" name=\1/>#g' \
        -e 's#(<attr [^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' \
        -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
    # forward references to ids in layouts and other XML
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # aapt v1 has no navigation type: the graph goes to xml/ under an alias of type navigation
    for nav in "$res"/navigation*/*.xml; do
        if [ -f "$nav" ]; then
            local qualifier=${nav%/*}
            qualifier=${qualifier##*/navigation}
            local name
            name=$(basename "$nav" .xml)
            mkdir -p "$res/xml$qualifier" "$res/values$qualifier"
            mv "$nav" "$res/xml$qualifier/navigation__$name.xml"
            printf '<resources><item type="navigation" name="%s">@xml/navigation__%s</item></resources>\n' \
                "$name" "$name" > "$res/values$qualifier/navigation__$name.xml"
        fi
    done
    rm -rf "$res"/navigation*
}

rm -rf "$target/res-app"
cp -r "$base/src/main/res" "$target/res-app"
fix_res "$target/res-app"

IFS=: read -r -a main_aars < <(cat "$target/aar-main.txt"; echo)
IFS=: read -r -a test_aars < <(cat "$target/aar-test.txt"; echo)
for aar in "${main_aars[@]}"; do
    if [ -n "$aar" ]; then unpack "$aar" "$target/classes"; fi
done
for aar in "${test_aars[@]}"; do
    if [ -n "$aar" ] && [[ ":$(cat "$target/aar-main.txt"):" != *":$aar:"* ]]; then
        unpack "$aar" "$target/test-classes"
    fi
done

rm -rf "$target/merged-assets"
mkdir -p "$target/merged-assets"
for dir in "${assets[@]}"; do cp -r "$dir/." "$target/merged-assets/"; done
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$target/merged-assets/"; fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$target/res-app" "${res_dirs[@]}" -A "$target/merged-assets" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
echo "android-res.sh: $((${#res_dirs[@]} / 2 + 1)) res dirs, $(find "$target/generated-sources/r" -name R.java | wc -l) R.java files"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=by.telvolin.business.tracker
PROPS

plugins=$target/kotlin-plugins
if [ ! -f "$plugins/kotlin-android-extensions.jar" ]; then
    java -cp "$plugins/asm.jar:$plugins/asm-commons.jar" "$base/tools/Deshade.java" \
        "$plugins/kotlin-android-extensions-embeddable.jar" "$plugins/kotlin-android-extensions.jar"
fi
