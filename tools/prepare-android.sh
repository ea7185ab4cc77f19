#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml runs it): puts the AARs' classes on the class path (target/classes; test-only
# AARs in target/test-classes), makes their res readable by Debian's aapt v1 (tools/fixres.py), links the app's and
# the libraries' resources with aapt into the R classes of every R package the code uses and target/resources.ap_,
# writes Robolectric's test_config.properties, and lays target/src-in: src/main/java less the README's left-out files.
set -euo pipefail
M2=${1:-$HOME/.m2/repository}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-res" "$T/src-in" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar-file classes-dir
  local n; n=$(basename "$1" .aar)
  mkdir -p "$T/aar/$n"; unzip -q -o "$1" -d "$T/aar/$n"
  for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && [ "$(stat -c%s "$j")" -gt 22 ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
for f in "$T"/aar-files/*.aar; do unpack "$f" "$T/classes"; done
rm -f "$T/classes/module-info.class" "$T"/classes/META-INF/versions/*/module-info.class
for f in "$T"/aar-test-files/*.aar; do
  [ -f "$T/aar-files/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done

python3 tools/fixres.py "$T/aar" "$T/aar-res"
python3 tools/sources.py src/main/java "$T/src-in" > "$T/r-packages.txt"

libres=()
pkgs=$(cat "$T/r-packages.txt")
for d in "$T"/aar-res/*/; do
  libres+=(-S "${d%/}")
  m="$T/aar/$(basename "$d")/AndroidManifest.xml"
  [ -f "$m" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  --custom-package com.bratelio.sticker --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v -i 'warning' || true; }
test -f "$T/resources.ap_"
python3 tools/fixres.py --patch-r "$T/generated-sources/r" \
  "$M2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" "$T/aar-res"
# Nothing merges manifests here: entries the manifest removes from libraries' manifests are dropped for Robolectric.
python3 - <<'PY'
import re
text = open("src/main/AndroidManifest.xml", encoding="utf-8").read()
text = re.sub(r'\s*<[\w-]+[^<>]*tools:node="remove"[^<>]*/>', "", text)
open("target/AndroidManifest.xml", "w", encoding="utf-8").write(text)
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bratelio.sticker
PROPS
