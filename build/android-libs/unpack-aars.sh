#!/usr/bin/env bash
# Unpacks each AAR in target/aars into target/aars/<name>/ and joins their classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf classes && mkdir -p classes
for aar in aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d classes -x 'META-INF/*'
    fi
done
# Debian's aapt 1 reads neither a format on an android: attribute nor <id name=".."/> tags.
find aars -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g'
