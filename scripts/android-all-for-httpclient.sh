#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml) with the path of the android-all jar. That jar,
# the Android Robolectric runs the app on, holds a few classes of Android's old org.apache.http
# (conn.ssl, conn.scheme, params), and Robolectric loads them in place of the httpclient/httpcore
# 4.5 classes the app uses (ServiceHandler, MultipartRequest), which then fail with
# IncompatibleClassChangeError. This writes a copy without org/apache/http to target/android-all,
# where the tests' Robolectric takes its Android from (robolectric.offline and
# robolectric.dependency.dir in pom.xml), so the whole package comes from Maven Central's jars.
set -euo pipefail
cd "$(dirname "$0")/.."
src=$1
out=target/android-all/$(basename "$src")
[ -f "$out" ] && [ "$out" -nt "$src" ] && exit 0
mkdir -p target/android-all
if command -v zip >/dev/null; then
    cp "$src" "$out.tmp"
    zip -q -d "$out.tmp" 'org/apache/http/*'
else
    python3 - "$src" "$out.tmp" <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED, compresslevel=1) as out:
    for item in src.infolist():
        if not item.filename.startswith('org/apache/http/'):
            out.writestr(item, src.read(item))
PY
fi
mv "$out.tmp" "$out"
