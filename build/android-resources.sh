#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks the AARs that maven-dependency-plugin copied, their classes into target/classes
#     (test-only AARs into target/test-classes);
#  2. runs aapt over src/main/res and every AAR's res/: R for the project's and the AARs' packages,
#     and the resource APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
FRAMEWORK_RES="$1"
ROOT="$(pwd)"
T="$ROOT/target"

# 1. AARs
unpack() { # $1: folder of AARs, $2: where their classes go
  local aar name dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$T/aar-unpacked/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# 2. resources
RES_ARGS=(-S src/main/res)
PACKAGES="com.lanlatra.basic:com.lanlatra.video.common:com.lanlatra.video.modules_community:com.lanlatra.video.modules_index:com.lanlatra.video.modules_player:com.lanlatra.video.modules_search:com.lanlatra.video.modules_user"
for aar in "$T"/aars/*.aar; do
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  if [ -n "$pkg" ]; then PACKAGES="$PACKAGES:$pkg"; fi
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PACKAGES"

# the hand-written R$anim, R$array, R$integer classes stand beside the generated R: leave those nested types out
for f in $(cd src/main/java && find . -name 'R$*.java' | sed 's|^\./||'); do
  r="$T/generated-sources/r/$(dirname "$f")/R.java"
  type="$(basename "$f" .java)"; type="${type#R\$}"
  if [ -f "$r" ]; then perl -0pi -e "s/\n    public static final class $type \{.*?\n    \}//s" "$r"; fi
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.lanlatra.video
PROPS
