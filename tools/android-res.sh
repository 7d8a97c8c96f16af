#!/bin/sh
# Called by Maven (exec-maven-plugin, phase generate-sources):
#   sh tools/android-res.sh ${project.basedir} ${project.build.directory} ${java.home}
# Before it, maven-dependency-plugin (copy-dependencies, phase initialize) has copied every AAR of
# the dependency tree (all scopes) to target/aars/<groupId>.<artifactId>-<version>.aar.
# This script
#   1. unzips each AAR into target/aar/ and its classes.jar (and libs/*.jar) into target/classes,
#      so that kotlinc, javac and surefire all see the AAR classes;
#   2. runs Debian's aapt (v1) over the app's res, the stand-ins' res (stubs/res) and every AAR's
#      res, against Debian's framework-res.apk: R.java for the app, for every AAR package and for
#      the stand-ins' R packages -> target/generated-sources/r; resources apk -> target/android/resources.ap_
# Needs: apt-get install -y aapt android-framework-res unzip
set -eu
BASE=$1
OUT=$2
JDK=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
AARS=$OUT/aar
# R classes that stand-in libraries' code reads (stubs/res holds their resources)
STUB_PKGS=com.google.android.gms.games

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-res.sh: $AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "$JDK/bin/jar" xf "$1")
  fi
}

rm -rf "$AARS"
mkdir -p "$AARS" "$OUT/classes" "$OUT/android"

set --            # collects "-S <aar>/res" for aapt
PKGS=$STUB_PKGS
for f in "$OUT"/aars/*.aar; do
  [ -f "$f" ] || continue
  d=$AARS/$(basename "$f" .aar)
  unzip_to "$f" "$d"
  rm -f "$f"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip_to "$j" "$OUT/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id name="x"/> (aapt2 writes it), and Debian's API-29 framework-res lacks
    # android:lStar (API 31): an app attr android_lStar keeps the R field name core's code reads.
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's#<id \([^>]*\)/>#<item type="id" \1/>#g' \
             -e 's#<id \([^>]*\)>\([^<]*\)</id>#<item type="id" \1>\2</item>#g' \
             -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' "$v"
    done
    set -- "$@" -S "$d/res"
  fi
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
  fi
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
# The app's res comes first: among several -S, aapt gives the first the highest priority.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -S "$BASE/stubs/res" "$@" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/android/resources.ap_" \
  --extra-packages "$PKGS"
