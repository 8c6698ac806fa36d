#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to <target>/aar, puts their classes in
# <target>/classes, and runs Debian's aapt once over the app's and the AARs'
# resources, giving R.java (final ids) and <target>/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
unpacked=$target/aar-unpacked
ids=$target/aar-ids
rm -rf "$unpacked" "$ids"
mkdir -p "$unpacked" "$ids/values" "$target/classes" "$target/generated-sources/r"

res_dirs=()
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor a format on a redeclared android: attr.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
done

# Material refers to ids before it declares them: declare every @+id/ up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$unpacked"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
        sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/values/ids.xml"

extra=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
extra=$extra:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime
extra=$extra:androidx.lifecycle.viewmodel:com.google.android.material:androidx.recyclerview
extra=$extra:androidx.savedstate:androidx.transition:androidx.viewpager2

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" -S "$ids" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
