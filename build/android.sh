#!/usr/bin/env bash
# The Android part of the build, called by Maven in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied into target/aars, builds the bundled books/fts.db from its SQL,
# links the resources and assets with Debian's aapt into R.java and a resources apk, and makes
# the empty native library sqliteX that ReadingRoomApplication loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native"

# AARs: classes into target/classes, res/ and the package name kept for aapt
packages=()
res_args=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
        done
        # aapt1 does not read aapt2's <id name="x"/>
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Assets: the sources plus the full-text database built from its SQL
rm -rf "$T/assets" && mkdir -p "$T/assets"
cp -r src/main/assets/. "$T/assets/"
mkdir -p "$T/assets/books"
sqlite3 "$T/assets/books/fts.db" < src/main/sql/fts.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -A "$T/assets" -F "$T/resources.ap_"

# The SQLite bindings' native library: its work is done by sqlite-jdbc (stubs/sqlite), so an
# empty library of that name is enough for System.loadLibrary.
echo 'void sqlitex_placeholder(void) {}' > "$T/native/sqlitex.c"
gcc -shared -fPIC -o "$T/native/libsqliteX.so" "$T/native/sqlitex.c"
