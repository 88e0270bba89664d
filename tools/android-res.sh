#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR file into target/aar/{main,test}/.
#  0. each X.aar is unzipped to target/aar/{main,test}/X/
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (main) | target/test-classes (test)
#  2. aapt (aapt1, Debian) links src/main/res + every AAR's res against framework-res.apk:
#       - ids of the app's own resources are forced to the values of the hand-written R.java
#         (a public.xml is generated from it),
#       - R.java is generated for every library package (--extra-packages),
#       - result: target/app.ap_ (resources.arsc + compiled xml + manifest + assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 0. unzip the AARs ---------------------------------------------------------------------
# Framework attributes that the Debian framework-res.apk (API 29) knows; newer ones (android:lStar,
# API 31) make aapt1 fail, so they are dropped from the AAR res copies (and aliased in R, step 2c).
mkdir -p $T/aapt
FW_ATTRS=$T/aapt/framework-attrs.txt
[ -s $FW_ATTRS ] || aapt dump resources "$FRAMEWORK" |
  sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > $FW_ATTRS
fix_res() { # $1 = unzipped AAR dir; records "Styleable attr" of each removed <attr name="android:attr"/>
  # in $1/.dropped-attrs
  # aapt2-only syntax that aapt1 rejects:  <id name="x"/>  ->  <item type="id" name="x"/>
  find "$1/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  # framework attributes newer than framework-res.apk
  for x in $(grep -rhoE '(<attr name="|<item name="|[[:space:]])android:[A-Za-z0-9_]+[="]' "$1/res" |
             sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u | comm -23 - $FW_ATTRS); do
    echo "android-res: $(basename "$1"): dropping android:$x (not in $(basename "$FRAMEWORK"))" >&2
    for f in $(grep -rlE "android:$x\b" "$1/res"); do
      awk -v x="$x" -v rec="$1/.dropped-attrs" '
        /<declare-styleable / { match($0, /name="[^"]*"/); st = substr($0, RSTART + 6, RLENGTH - 7) }
        $0 ~ "<attr name=\"android:" x "\"" { print st, x >> rec; next }
        $0 ~ "<item name=\"android:" x "\"" { next }
        { gsub("[[:space:]]android:" x "=\"[^\"]*\"", ""); print }' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
    done
  done
}
for f in $T/aar/*/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && fix_res "$d"
  fi
done

# ---- 1. AAR classes onto the class paths -------------------------------------------------
unpack_classes() { # $1 = dir with unpacked AARs, $2 = destination
  mkdir -p "$2"
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
}
unpack_classes $T/aar/main $T/classes
[ -d $T/aar/test ] && unpack_classes $T/aar/test $T/test-classes

# ---- 2. resources ------------------------------------------------------------------------
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
R_JAVA=src/main/java/${APP_PKG//.//}/R.java

# 2a. public.xml from the hand-written R.java (nested class = type, field = name, value = id)
PUB=$T/aapt/public-res/values
mkdir -p $PUB
STYLE_NAMES=$(cat src/main/res/values*/*.xml 2>/dev/null | grep -o '<style name="[^"]*"' | sed 's/<style name="//;s/"$//' || true)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
       { line = $0
         while (match(line, /int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+)/)) {
           f = substr(line, RSTART + 4, RLENGTH - 4); line = substr(line, RSTART + RLENGTH)
           split(f, kv, /[ =]+/); print type, kv[1], kv[2] } }' "$R_JAVA" |
  while read -r type name id; do
    id=$(printf '0x%08x' "$id")   # R.java may hold decimal ids
    if [ "$type" = style ]; then   # R field Theme_App is resource Theme.App
      for s in $STYLE_NAMES; do [ "${s//./_}" = "$name" ] && name=$s && break; done
    fi
    echo "  <public type=\"$type\" name=\"$name\" id=\"$id\" />"
  done
  echo '</resources>'
} > $PUB/public.xml

# 2b. library res dirs (patched copies, see fix_res) and packages that need an R class
RES_ARGS=(-S src/main/res -S $T/aapt/public-res)
PKGS=()
for aar in $T/aar/main/*/; do
  name=$(basename "$aar")
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    RES_ARGS+=(-S "$aar"res)
  fi
  if [ -s "$aar"R.txt ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)

rm -rf $T/generated-sources/aapt && mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $MANIFEST -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" -J $T/generated-sources/aapt -F $T/app.ap_
# 2c. keep R.styleable.<S>_android_<x> for dropped attrs: alias it to <S>_<x> (same attr without
#     the android: namespace, e.g. lStar) so library code reading it gets no NoSuchFieldError
if ls $T/aar/main/*/.dropped-attrs >/dev/null 2>&1; then
  sort -u $T/aar/main/*/.dropped-attrs | while read -r st x; do
    { grep -rlE "int ${st}_${x} ?=" $T/generated-sources/aapt || true; } | xargs -r sed -i -E \
      "s#^(.*)int ${st}_${x} ?= ?([0-9]+);#&\n\1int ${st}_android_${x} = \2;#"
  done
fi
# the app's R stays the hand-written one
rm -f $T/generated-sources/aapt/${APP_PKG//.//}/R.java
echo "android-res: $(echo "${PKGS[@]}" | wc -w) library R packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $T/app.ap_"
