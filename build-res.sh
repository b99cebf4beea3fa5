#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs, then Debian's aapt makes R and the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r src/main/assets
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  out=$T/classes; [[ $aar == $T/aar/test/* ]] && out=$T/test-classes
  # exit 11: nothing left after excluding META-INF (legacy-support-v4's empty jar)
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $out 2>/dev/null || [ $? = 11 ]
  [[ $out == $T/classes && -d $d/res && -n "$(ls -A "$d/res")" ]] || continue
  # aapt2-era syntax that aapt1 rejects
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $FW --extra-packages "$extra" -J $T/generated-sources/r -F $T/app-res.apk
