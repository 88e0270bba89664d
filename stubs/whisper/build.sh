#!/bin/bash
# Builds the stand-in for the native whisper library: libwhisper.so (WhisperLib's and VoicesLib's
# JNI functions over pocketsphinx) into the folder given as the argument.
# Needs gcc, a JDK, and Debian's libpocketsphinx-dev and pocketsphinx-en-us.
set -euo pipefail
out="${1:?usage: build.sh <output folder>}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
lib="$out/libwhisper.so"
# Up to date: nothing to do.
if [ -f "$lib" ] && [ "$lib" -nt "$here/whisper_stub.c" ] && [ "$lib" -nt "$here/build.sh" ]; then exit 0; fi
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
modeldir="$(pkg-config --variable=modeldir pocketsphinx)"
gcc -shared -fPIC -O2 -Wall -o "$lib" "$here/whisper_stub.c" \
    -I"$jdk/include" -I"$jdk/include/linux" -DMODELDIR="\"$modeldir\"" \
    $(pkg-config --cflags --libs pocketsphinx) -lm
