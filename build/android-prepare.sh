#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs and the pull-to-refresh apklib that
# copy-dependencies put in target/deps, has Debian's aapt write R and the resource apk Robolectric
# reads, and makes the stub server's key pair for https.
set -e
T="$1"
IP="${2:-127.0.0.1}"
B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=()
for a in "$T"/deps/*.aar; do
  n=$(basename "$a" .aar); d="$T/aars/$n"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$a" -d "$d"; }
  case "$n" in androidx.test*) dest="$T/test-classes";; *) dest="$T/classes";; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
for n in support-compat coordinatorlayout recyclerview-v7 support-media-compat; do
  RES+=(-S "$T/aars/com.android.support.$n-28.0.0/res")
done
[ -d "$T/ptr" ] || unzip -q -o "$T"/deps/com.github.chrisbanes.pulltorefresh.library-2.1.1.apklib -d "$T/ptr"
RES+=(-S "$T/ptr/res")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.mediacompat:android.support.v4:android.support.design:com.bigkoo.pickerview:com.handmark.pulltorefresh.library \
  -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.callerix.cloudclassroom_hubeizzb\n' "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
if [ -f "$B/stubs/server/hosts" ]; then sed "s/^127\.0\.0\.1/$IP/" "$B/stubs/server/hosts" > "$T/hosts"; fi
if [ ! -f "$T/stub-server.p12" ] && [ -f "$B/stubs/server/hosts" ]; then
  san=$(awk '$1 ~ /^127/ {for (i = 2; i <= NF; i++) printf ",dns:%s", $i}' "$B/stubs/server/hosts")
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=dns:localhost${san}" -keystore "$T/stub-server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
