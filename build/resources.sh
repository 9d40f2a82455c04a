#!/usr/bin/env bash
# The Android resource step: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes on the class path, links the app's res/ and stubs/res/ with each AAR's res/
# through Debian's aapt (v1), writes R as a generated source root and the config that Robolectric
# reads to find the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(-S src/main/res -S stubs/res)
packages=(com.rustybrick.rblibv2)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  classes="$T/classes"
  [[ $name == monitor-* ]] && classes="$T/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects three things that AAR resources contain: forward @id references,
    # <id name=".."/> and a format on an android: attribute inside a styleable.
    find "$dir/res" -name '*.xml' -exec perl -pi -e '
      s/"\@id\//"\@+id\//g;
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
here=$(pwd)
case $T in /*) tdir=$T;; *) tdir=$here/$T;; esac
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$tdir/resources.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=com.android.cts.lakewooddafyomi
PROPS
