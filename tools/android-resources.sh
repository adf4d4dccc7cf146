#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Does what the Android Gradle plugin
# would do before compiling, with Debian's aapt (v1):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files:
#     classes.jar and libs/*.jar into target/classes of the android-libs module,
#     res/, assets/, AndroidManifest.xml and R.txt into target/aars/<name>/;
#  2. merges the app's AndroidManifest.xml with every library's (AGP's manifest merger), as
#     Robolectric's merged manifest (components, meta-data such as Firebase's registrars);
#  3. runs aapt once over the app's res/ and every library's res/ (libraries as overlays), which
#     writes R.java for the app package and for every library package (--extra-packages), all
#     with the same ids, and the compiled resources apk;
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# usage: android-resources.sh <app dir (res/, AndroidManifest.xml under src/main)> <android-libs target dir>
#                              <app package> <android-all jar> [java]
set -euo pipefail
BASEDIR=$1 TARGET=$2 PKG=$3 ANDROID_ALL_JAR=$4 JAVA=${5:-java}
AARFILES=$TARGET/aar-files
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
CONF=$TARGET/generated-resources/robolectric/com/android/tools
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${ANDROID_MIN_SDK:-23}
TARGET_SDK=${ANDROID_TARGET_SDK:-33}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

mkdir -p "$AARS" "$CLASSES" "$GEN" "$OUT" "$CONF"

# ---- 1. unpack the AARs -------------------------------------------------------------------
# target/aar-files holds exactly the current AARs (emptied at initialize); target/classes of
# android-libs holds nothing but what this script puts there (and javac's R classes, compiled
# after it), so it is refilled from scratch: no classes of an older version can linger.
rm -rf "$CLASSES"; mkdir -p "$CLASSES"
CURRENT=()
declare -A KMODULE_OWNER=()
for aar in "$AARFILES"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    # AARs are built by aapt2, whose value files may use syntax that aapt v1 rejects
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$dir/.unpacked"
  fi
  CURRENT+=("$dir")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # two libraries with the same META-INF/<name>.kotlin_module would hide each other's
    # top-level functions from kotlinc once merged into one directory: stop if that happens
    for km in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      if [ -n "${KMODULE_OWNER[$km]:-}" ] && [ "${KMODULE_OWNER[$km]}" != "$name" ]; then
        echo "error: $km is in both ${KMODULE_OWNER[$km]} and $name" >&2; exit 1
      fi
      KMODULE_OWNER[$km]=$name
    done
    unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
  done
done

# ---- 2. manifest merger ---------------------------------------------------------------------
LIB_MANIFESTS=()
for dir in "${CURRENT[@]}"; do
  [ -f "$dir/AndroidManifest.xml" ] && LIB_MANIFESTS+=("$dir/AndroidManifest.xml")
done
"$JAVA" -cp "$(cat "$OUT/merger.classpath")" com.android.manifmerger.Merger \
  --main "$BASEDIR/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${LIB_MANIFESTS[*]}")" \
  --property PACKAGE="$PKG" --property MIN_SDK_VERSION="$MIN_SDK" --property TARGET_SDK_VERSION="$TARGET_SDK" \
  --remove-tools-declarations --log WARNING \
  --out "$OUT/AndroidManifest.xml"

# ---- 3. aapt ------------------------------------------------------------------------------
RES_ARGS=()
ASSET_ARGS=()
EXTRA_PACKAGES=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS+=(-A "$BASEDIR/src/main/assets")
for dir in "${CURRENT[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    ASSET_ARGS+=(-A "$dir/assets")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA_PACKAGES+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${EXTRA_PACKAGES[@]}" | sort -u | paste -sd: -)

# Debian's framework-res.apk is API 29. Library resources may name newer framework attributes
# (androidx.core 1.7+: android:lStar, API 31), which aapt v1 rejects. aapt v1 accepts a second
# "android" package (-x, package id 0x01) beside framework-res.apk: build one that holds just the
# missing attributes, at their real ids taken from android.R$attr of the android-all jar that the
# code compiles against, so R.styleable arrays and the apk carry the ids of Robolectric's SDK.
SHIM=$OUT/framework-shim
rm -rf "$SHIM"; mkdir -p "$SHIM/res/values"
aapt dump resources "$FRAMEWORK" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$OUT/framework-attrs.txt"
LIBRES=()
for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do LIBRES+=("${RES_ARGS[$i]}"); done
{ grep -rhoE '"android:[A-Za-z0-9_]+"' "${LIBRES[@]}" | sed -E 's/"android:(.*)"/\1/'
  grep -rhoE 'android:[A-Za-z0-9_]+=' "${LIBRES[@]}" "$OUT/AndroidManifest.xml" | sed -E 's/android:(.*)=/\1/'
} | sort -u | comm -23 - "$OUT/framework-attrs.txt" > "$OUT/attrs-not-in-framework.txt"
{
  echo '<resources>'
  if [ -s "$OUT/attrs-not-in-framework.txt" ]; then
    javap -constants -cp "$ANDROID_ALL_JAR" 'android.R$attr' > "$OUT/android-R-attr.txt"
    while read -r attr; do
      id=$(sed -nE "s/.* int $attr = (-?[0-9]+);/\1/p" "$OUT/android-R-attr.txt")
      [ -n "$id" ] || continue   # not an attribute (e.g. a style parent such as android:Widget)
      printf '  <attr name="%s" />\n  <public type="attr" name="%s" id="0x%08x" />\n' "$attr" "$attr" "$id"
      echo "framework-shim: android:$attr = $(printf '0x%08x' "$id")" >&2
    done < "$OUT/attrs-not-in-framework.txt"
  fi
  echo '</resources>'
} > "$SHIM/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />' > "$SHIM/AndroidManifest.xml"
aapt package -f -x -M "$SHIM/AndroidManifest.xml" -S "$SHIM/res" -F "$SHIM/framework-shim.apk"

rm -rf "$GEN"; mkdir -p "$GEN"
# aapt warns once per use of an id beyond framework-res.apk's attr table: drop those lines
set +o pipefail
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK" -I "$SHIM/framework-shim.apk" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/resources.apk" 2>&1 | { grep -v -E 'is beyond type entryCount|entry count inconsistent' || true; }
[ "${PIPESTATUS[0]}" -eq 0 ] || { echo "aapt failed" >&2; exit 1; }
set -o pipefail

# ---- 4. Robolectric's build-system config ---------------------------------------------------
cat > "$CONF/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.apk
android_custom_package=$PKG
PROPS
