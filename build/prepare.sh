#!/usr/bin/env bash
# generate-sources: unpack the AARs that Maven copied to target/aars (classes onto the class
# path through target/classes, res/ into aapt), then let Debian's aapt2 make R and the resource
# package that Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=${2:-target}
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resargs=(); pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    touch "$d/.done"
  fi
  # material-dialogs' res needs its progress-bar library, left out; the app reads none of them
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $name != core-0.9.6.0 ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    resargs+=(-S "$d/res"); pkgs+=("$pkg")
  fi
done
# R of the app's other own packages that the code imports
pkgs+=(com.fenvirel com.cyranor.media com.cyranor.filterlibrary com.cyranor.utilslibrary com.cyranor.cameralibrary)
extra=$(IFS=:; echo "${pkgs[*]}")
stamp=$T/aapt.stamp
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets build -newer $stamp 2>/dev/null | head -1)" ]; then
  rm -rf $T/generated-sources/r/* $T/flat; mkdir -p $T/flat
  libs=()
  for ((i=1; i<${#resargs[@]}; i+=2)); do
    f=$T/flat/lib$i.zip; aapt2 compile --dir "${resargs[$i]}" -o $f; libs+=(-R $f)
  done
  aapt2 compile --dir src/main/res -o $T/flat/app.zip
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt2 link --auto-add-overlay --no-version-vectors --no-auto-version --allow-reserved-package-id \
    --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" "${libs[@]}" -R $T/flat/app.zip "${assets[@]}" \
    --java $T/generated-sources/r --extra-packages "$extra" -o $T/resources.ap_
  touch $stamp
fi
root=$(pwd)
case $T in /*) apk=$T;; *) apk=$root/$T;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$apk/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.fenvirel.synchfun
PROPS
