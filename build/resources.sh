#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (target: the build folder, the first argument): their classes go to target/classes,
# their res/ folders go with src/main/res to aapt, which writes R and target/resources.ap_.
# The androidx resources clash with the support library's, so aapt makes their R classes
# in a run of their own, before the main one.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target} fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/classes $out/generated-sources/r
res=() pkgs=() xres=() xpkgs=()
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $out/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [[ $pkg == androidx.* ]]; then
      # this aapt reads ids only in their <item type="id"> form and has no API 31 attributes
      sed -i -e "/android:lStar/d" -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$dir"/res/values/*.xml
      xres+=(-S "$dir/res") xpkgs+=("$pkg")
    else
      res+=(-S "$dir/res") pkgs+=("$pkg")
    fi
  fi
done
echo '<manifest package="me.torvilix.epos"/>' > $out/aar/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M $out/aar/AndroidManifest.xml \
  "${xres[@]}" --extra-packages "$(IFS=:; echo "${xpkgs[*]}")" -I $fw
aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $fw -F $out/resources.ap_
