#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies put the AARs in target/aar:
# unpacks each AAR, puts its classes.jar and libs/*.jar on the class path (target/classes; androidx.test
# ones in target/test-classes), makes R for the app and every library plus the resource apk with aapt,
# and writes the file through which Robolectric finds the binary resources.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar) d=$t/aars/$n out=$t/classes
  case $n in androidx.test*) out=$t/test-classes ;; esac
  if [ ! -f "$out/.aar-$n" ]; then
    rm -rf "$d" && mkdir -p "$d" "$out" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    touch "$out/.aar-$n"
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" > "$t/aapt.log" 2>&1 || { cat "$t/aapt.log"; exit 1; }
grep -v -e 'watch-v20' -e '^ *$' "$t/aapt.log" || true
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lorlario.phonelockapp
PROPS
