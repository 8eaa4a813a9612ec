#!/usr/bin/env bash
# Build step (run by Maven in target/): AAR classes into classes/, their resources and the app's through
# Debian's aapt into R and the resource APK that Robolectric reads.
set -e
mkdir -p classes test-classes/com/android/tools r
pkgs=; res=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml 2>/dev/null || true
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$1" -S ../src/main/res $res \
  -J r -F app.apk --extra-packages "${pkgs#:}"
javac -nowarn -d classes $(find r -name R.java)
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/app.apk\nandroid_custom_package=com.lanbetec.tubevideodownloader\n' \
  > test-classes/com/android/tools/test_config.properties
