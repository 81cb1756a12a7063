#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml in generate-sources):
# unpacks the AARs that copy-dependencies left in target/aars (and target/aars-test), puts their
# classes on the class path, compiles every resource with Debian's aapt into R classes and
# target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
T="$1"                      # target directory
BASE="$2"                   # project base directory
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RN_AAR=$(find "$T/rn" -name 'react-native-*-release.aar' | head -1)

mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r" "$T/aar-manifests"
packages="com.selmemex.mobilesdk:com.imagepicker"
res_args=()

unpack() { # $1 aar, $2 classes dir
  local aar="$1" out="$2" name dir
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt (v1) rejects two aapt2-only forms found in AAR values files
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
    res_args+=(-S "$dir/res")
  fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  return 0
}

for aar in "$T"/aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/classes"; done
[ -n "$RN_AAR" ] && unpack "$RN_AAR" "$T/classes"
for aar in "$T"/aars-test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] && unpack "$aar" "$T/test-classes"
done

app_res=()
[ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
res_args+=(-S "$T/image-picker/package/android/src/main/res") # react-native-image-picker, from pom.xml
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${app_res[@]}" "${res_args[@]}" \
  --extra-packages "$packages" \
  "${assets[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sollalia
EOF
