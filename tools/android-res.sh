#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Inputs : target/aar-main.txt / target/aar-test.txt  (':'-separated .aar paths, written by
#          maven-dependency-plugin:build-classpath with includeTypes=aar)
# Outputs: target/classes          <- classes.jar + libs/*.jar of every compile/runtime AAR
#          target/test-classes     <- same for test-only AARs (androidx.test:monitor, ...)
#          target/generated-sources/r/**/R.java  (app package + every AAR package with resources)
#          target/resources.ap_    (binary resources + assets, read by Robolectric)
#          target/test-classes/com/android/tools/test_config.properties (the 3 keys Robolectric 4.18 reads)
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(manifest_package "$MANIFEST")

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PKGS=()
explode() {   # $1 = list file, $2 = class output dir, $3 = 1 if resources should be merged
  local list=$1 out=$2 withres=$3 aar name dir pkg jar
  [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    case "$aar" in *.aar) ;; *) continue ;; esac
    name=$(basename "$aar" .aar); dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]   # 11: jar had no META-INF
      # kotlinc finds top-level functions (core-ktx's bundleOf) through the .kotlin_module files
      unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || [ $? -eq 11 ]
    done
    if [ "$withres" = 1 ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
      pkg=$(manifest_package "$dir/AndroidManifest.xml")
      # an R class is only needed for libraries that have (or see) resources
      if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$dir/R.txt" ]; then EXTRA_PKGS+=("$pkg"); fi
    fi
  done
}
explode "$T/aar-main.txt" "$T/classes" 1
explode "$T/aar-test.txt" "$T/test-classes" 0

ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
set +x

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files, $(printf '%s\n' "${RES_ARGS[@]}" | grep -vc '^-S$') res dirs"
