#!/usr/bin/env bash
# The build used here: stubs/res (the stand-in server addresses) comes first and wins over src/main/res.
# Run by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin copied
#   target/aar/main/*.aar  (compile+runtime scope: the app's libraries)
#   target/aar/all/*.aar   (every scope: adds test-only AARs such as Robolectric's androidx.test:monitor)
# It
#   1. unzips every AAR; classes.jar (+ libs/*.jar) is unpacked into target/classes (app AARs) or
#      target/test-classes (test-only AARs), so javac and surefire see the classes;
#   2. copies each library res/ and rewrites the few aapt2-only constructs Debian's aapt (v1) rejects;
#   3. runs aapt once over app res + all library res -> R.java for the app and every library package,
#      and a resource APK for Robolectric;
#   4. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes.
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target
APP_PKG=com.selfiecamerahd.bestselfiecam.selfiefiters
FW=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res (API 29)
X=$T/aar-exploded; RES=$T/aar-res; GEN=$T/generated-sources/aapt; APK=$T/app-resources.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$X" "$RES" "$GEN"; mkdir -p "$X" "$RES" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

explode() { # $1=aar  $2=dir for classes
  local n; n=$(basename "$1" .aar); unzip -q -o "$1" -d "$X/$n"
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

S_ARGS=(); PKGS=()
for aar in "$T"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); explode "$aar" "$T/classes"
  if [ -d "$X/$n/res" ] && [ -n "$(ls -A "$X/$n/res")" ]; then
    cp -r "$X/$n/res" "$RES/$n"; S_ARGS+=(-S "$RES/$n")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$n/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar/all/*.aar; do            # test-only AARs (e.g. androidx.test:monitor)
  [ -f "$T/aar/main/$(basename "$aar")" ] || explode "$aar" "$T/test-classes"
done

# aapt v1 (Android 10) vs. resources written for aapt2 / API 31:
#  <id name="x"/>                       -> <item type="id" name="x"/>     (lifecycle, savedstate, core ...)
#  <attr name="android:foo" format=..>  -> drop format (redeclaring android attrs; constraintlayout)
#  <attr name="android:lStar"/>         -> removed (API 31 attr unknown to API 29 framework-res; core>=1.7)
#  ="@id/x" in layouts                  -> ="@+id/x" (forward references; material)
find "$RES" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>##g'
find "$RES" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i -E -e 's#="@id/#="@+id/#g'

EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/stubs/res" -S "$B/src/main/res" "${S_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages "$EXTRA" -J "$GEN" -F "$APK"

# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar (only on API>=31,
# after hasValue()). The attr was stripped above, so alias it to the app-namespace lStar index: same result.
find "$GEN" -name R.java -print0 | xargs -0 sed -i -E \
  's/^([[:space:]]*)public static final int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android resources: ${#PKGS[@]} library packages, R.java in $GEN, $APK"
