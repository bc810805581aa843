#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Turns what an Android build tool would do into
# plain steps:
#  1. unpacks each AAR that the dependency plugin copied to target/aars into its own folder and
#     puts its classes on the class path (target/classes; androidx.test:monitor, a test
#     dependency, goes to target/test-classes);
#  2. compiles src/main/res with every AAR's res/ through Debian's aapt, which writes R for the
#     app and for each library package (target/generated-sources/r) and target/resources.ap_,
#     the resources Robolectric reads;
#  3. builds the native stand-in libraries of stubs/native into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
mkdir -p $target/classes $target/test-classes $target/generated-sources/r $target/native

resdirs=()
packages=()
for aar in $aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../$name.aar")
        out=$target/classes
        [ "$name" = monitor ] && out=$target/test-classes
        [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "../aars/$name/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$name" != monitor ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
# The compiler sees no change in a regenerated R, so its classes go when the resources change.
r=$target/generated-sources/r/com/km/cutpaste/utim/R.java
before=$( (cat "$r" 2>/dev/null || true) | md5sum)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_ \
    --extra-packages "$extra" >$target/aapt.log 2>&1 || { cat $target/aapt.log; exit 1; }
[ "$before" = "$(md5sum <"$r")" ] || rm -f $target/classes/com/km/cutpaste/utim/R.class $target/classes/com/km/cutpaste/utim/R\$*.class

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for src in stubs/native/*.c; do
    [ -f "$src" ] || continue
    lib=$target/native/lib$(basename "$src" .c).so
    if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
        gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$src"
    fi
done
