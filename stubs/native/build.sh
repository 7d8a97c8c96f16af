#!/bin/sh
# Stand-in for the SDK's native libraries (see intl_core.c): builds the three library names the
# Java code loads. Called by Maven (phase generate-resources): sh build.sh <out dir> <java.home>
set -eu
OUT=$1
JDK=$2
SRC=$(dirname "$0")
mkdir -p "$OUT"
gcc -shared -fPIC -O1 -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/libINTLCore.so" "$SRC/intl_core.c"
# Foundation and UnityAdapter hold nothing that the Java side calls: empty libraries of those names.
printf '' | gcc -shared -fPIC -x c -o "$OUT/libINTLFoundation.so" -
printf '' | gcc -shared -fPIC -x c -o "$OUT/libINTLUnityAdapter.so" -
