#!/usr/bin/env bash
# Maven runs this in generate-sources (pom.xml), after copy-dependencies has put the AARs in
# target/aar: it unpacks them, puts their classes in target/classes, makes R.java and the resources
# apk with Debian's aapt, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1
t=$base/target
manifest=$base/src/main/AndroidManifest.xml
apk=$t/resources.ap_
config=$t/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renrevia.everyresistor\n' \
    "$manifest" "$apk" > "$config"

# aapt takes some 12 s: skip it while pom, manifest and res are as they were.
stamp=$t/android.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/pom.xml" "$manifest" "$base/src/main/res" -newer "$stamp")" ]; then
    exit 0
fi

ex=$t/aar-x
gen=$t/generated-sources/r
rm -rf "$ex" "$gen"
mkdir -p "$ex" "$gen" "$t/classes" "$t/ids/values"
res=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aar/*.aar; do
    d=$ex/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    if [ -d "$d/res" ]; then
        # Debian's aapt is v1: it knows no <id> tag and no format on attributes of android's own.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name=("[^"]*")#<item type="id" name=\1#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done

# Layouts in the AARs name some ids before they declare them, which aapt v1 refuses: declare them all.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$ex"/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$t/ids/values/ids.xml"
res+=(-S "$t/ids")

aapt package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$apk"
touch "$stamp"
