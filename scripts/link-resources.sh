#!/usr/bin/env bash
# Links the app's Android resources with Debian's aapt, the part of an Android build that Maven lacks:
# unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, and writes
# one resource apk (assets packed in, for Robolectric) and the R classes of the library packages.
# The app's own R is src/main/java/com/quadelin/app/R.java, pinned by res/values/public.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
cap=node_modules/@capacitor/android/capacitor/src/main
framework=/usr/share/android-framework-res/framework-res.apk

# $1: the folder of AARs, $2: where their classes go
unpack() {
    for aar in "$target/aar/$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
        # aapt takes <item type="id"> where some AARs write <id>
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g' {} +
        fi
    done
}
# aapt warns at length about the lStar package below: its words are kept in target/aapt.log, shown when it fails
link() { aapt package -f "$@" 2> "$target/aapt.log" || { cat "$target/aapt.log" >&2; exit 1; }; }

unpack main "$target/classes"
unpack test "$target/test-classes"

# framework-res is API 29 and lacks android:attr/lStar, which androidx.core declares: a package of that one attribute
lstar="$target/lstar"
mkdir -p "$lstar/res/values"
echo '<manifest package="android"/>' > "$lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$lstar/res/values/public.xml"
link -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar.apk"

rm -rf "$target/assets"
mkdir -p "$target/assets" "$target/generated-sources/r"
cp -r src/main/assets/. "$cap/assets/." "$target/assets/"

# the app's resources first, so that they win over the libraries'
resources=(-S src/main/res -S "$cap/res")
for dir in "$target"/aar/main/*/res; do resources+=(-S "$dir"); done
link -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" -A "$target/assets" \
    -I "$framework" -I "$lstar.apk" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    --custom-package com.getcapacitor.android \
    --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup:androidx.swiperefreshlayout:com.google.android.gms.common
