#!/usr/bin/env bash
# AARs and Android resources for a Maven build, with Debian's aapt (apt-get install aapt android-framework-res).
# Run by exec-maven-plugin (phase generate-sources) after maven-dependency-plugin has copied every AAR,
# transitive and test ones too, into target/aar-files/. Arguments: the project's other Java packages,
# which get the same R as the manifest's package.
#   1. each AAR is unpacked into target/aar/<name>/, its classes.jar and libs/*.jar into target/classes
#   2. aapt: src/main/res + every AAR's res -> target/android/resources.ap_ (Robolectric's resource apk,
#      see src/test/resources/com/android/tools/test_config.properties) and R.java for the manifest's
#      package, the arguments and every AAR's package, compiled into target/classes (kotlinc and javac
#      then both see R). Fields are not final (--non-constant-id), as in an Android library: no stale
#      inlined ids after a resource change.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JDK=${JAVA_HOME:+$JAVA_HOME/bin/}
MANIFEST=src/main/AndroidManifest.xml
FILES=target/aar-files AARS=target/aar OUT=target/android GEN=target/generated-sources/r CLASSES=target/classes
APK=$OUT/resources.ap_
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aar.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$OUT" "$CLASSES"

unzip_to() { # archive dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else local a; a=$(realpath "$1"); (cd "$2" && "${JDK}jar" xf "$a"); fi
}

# 1. unpack the AARs that are new or changed
for f in "$FILES"/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  [ "$d/.unpacked" -nt "$f" ] && continue
  rm -rf "$d" && unzip_to "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip_to "$j" "$CLASSES"; done
  # AARs are built by aapt2; two things in them that Android 10's aapt (aapt1) rejects, rewritten to the same meaning:
  #   <id name="x"/>                          -> <item type="id" name="x"/>
  #   <attr format="..." name="android:x"/>   -> <attr name="android:x"/>  (a framework attr keeps the framework's format)
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
  touch "$d/.unpacked"
done

# 2. aapt, unless the apk and R are newer than every input
main=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
if [ -f "$APK" ] && [ -f "$CLASSES/${main//.//}/R.class" ] &&
   [ -z "$(find "$MANIFEST" src/main/res "$AARS" "$(basename "$0")" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  exit 0
fi
# API 29's framework-res lacks attrs that newer resources name, like android:lStar (API 31, named by
# androidx.core >= 1.7): a tiny package "android" adds them under their real ids (android.R.attr in
# android-all: javap -constants -cp android-all-*.jar 'android.R$attr'), given to aapt as a second -I.
# aapt then warns that these ids lie beyond API 29's attrs: those lines are dropped.
mkdir -p "$OUT/ext/res/values"
echo '<manifest package="android"/>' > "$OUT/ext/AndroidManifest.xml"
cat > "$OUT/ext/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$OUT/ext/AndroidManifest.xml" -S "$OUT/ext/res" -F "$OUT/ext.apk"

res=() pkgs=("$@")
[ -d src/main/res ] && res+=(-S src/main/res)
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F -e "$main" -e '' | sort -u | paste -s -d: -)
rm -rf "$GEN" "$APK.tmp" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$MANIFEST" "${res[@]}" \
  -I "$FRAMEWORK" -I "$OUT/ext.apk" -J "$GEN" --extra-packages "$extra" -F "$APK.tmp" 2>&1 |
  { grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' || true; } >&2
mv "$APK.tmp" "$APK"
"${JDK}javac" -nowarn -encoding UTF-8 -d "$CLASSES" $(find "$GEN" -name R.java)
echo "aar.sh: $APK and $(find "$GEN" -name R.java | wc -l) R classes"
