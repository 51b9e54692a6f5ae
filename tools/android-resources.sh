#!/usr/bin/env bash
# Puts each AAR's classes on the class path and makes R.java and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res=() packages=()
for scope in compile test; do
  [ -d "$t/aars/$scope" ] || continue
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t"/aars/"$scope"/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    fi
    if [ "$scope" = compile ] && [ -d "$dir/res" ] && [[ "$(basename "$aar")" != support-* ]]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalsazo.gallery.vault.locker.hidevideo.hidephoto
EOT
