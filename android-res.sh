#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project directory.
# $1 = ${project.build.directory}, holding aar-main.txt / aar-test.txt: the AAR paths that
# dependency:build-classpath wrote. Needs sh, Debian's aapt and unzip (or the JDK's jar).
set -eu
T=$(cd "$1" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }
else x() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }; fi

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unzip each AAR; its classes.jar (and libs/*.jar) go onto the class path:
#    main-scope AARs into target/classes, test-scope ones (androidx.test:monitor...) into target/test-classes.
res=""; pkgs=""; i=0
for scope in main test; do
  [ "$scope" = main ] && out="$T/classes" || out="$T/test-classes"
  for aar in $(tr ':' ' ' < "$T/aar-$scope.txt"); do
    i=$((i + 1)); d="$T/aar/$i"
    x "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then x "$j" "$out"; fi
    done
    [ "$scope" = main ] || continue
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(pkg "$d/AndroidManifest.xml")"; fi
  done
done

# 2. aapt: R.java for the app and for every library package that has resources, and the
#    binary resources APK. App res comes first so that it overrides library resources.
app_res=""; if [ -d src/main/res ]; then app_res="-S src/main/res"; fi
# stubs/res: the stand-ins' resources (support-desk SDK), generated as com.helpshift.R too.
if [ -d stubs/res ]; then app_res="$app_res -S stubs/res"; pkgs="$pkgs com.helpshift"; fi
assets=""; if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" $app_res $res $assets \
  --extra-packages "$(printf '%s\n' $pkgs | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 3. Robolectric's build-system API: binary resources from that APK.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
