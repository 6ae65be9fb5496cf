#!/usr/bin/env bash
# Makes the AARs usable on a plain class path: unpacks each AAR's classes.jar (and libs/*.jar) into this
# module's classes, and runs Debian's aapt once over the app's res/ and every AAR's res/, which writes
# co.classplus.app.R and the AARs' R classes with consistent ids, and the resources file that Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/.." && pwd)
target="$here/target"
classes="$target/classes"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "prepare.sh: aapt is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare.sh: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$work" "$gen"
mkdir -p "$classes" "$work" "$gen"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither <id name="x"/> nor android:lStar (API 31, absent from Debian's framework-res).
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<item name="android:lStar">[^<]*</item>##g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' -e 's#<attr name="android:lStar"/>##g' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" -F "$target/resources.ap_" -J "$gen"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.classplus.app
PROPS
