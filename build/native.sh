#!/usr/bin/env bash
# Compiles each native stand-in library stubs/native/<Name>/*.c (JNI, for this machine's processor) into
# $1/lib<Name>.so; the tests and the start command find them through java.library.path.
set -euo pipefail
shopt -s nullglob
root="$(cd "$(dirname "$0")/.." && pwd)"
out="$1"
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
for dir in "$root"/stubs/native/*/; do
    name="$(basename "$dir")"
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/lib$name.so" "$dir"*.c
done
