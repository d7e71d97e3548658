#!/usr/bin/env bash
# Fetches and unpacks the AndroidX AARs, then runs aapt over src/main/res and the AARs' res: it writes R
# (target/generated-sources/r) and the resource package Robolectric loads (target/resources.ap_).
# Run before Maven: the README command does.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars
if [ ! -f $out/.done ]; then
  rm -rf $out && mkdir -p $out
  mvn -B -q -f tools/aars/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/files"
  for f in $out/files/*.aar; do
    d=$out/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt v1 does not read <id name="x"/>
    [ -d "$d/res/values" ] && sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
  done
  # one jar for the app's class path, one for the tests' (androidx.test)
  mkdir -p $out/classes $out/test-classes
  for d in $out/aar/*/; do
    [ -f "$d/classes.jar" ] || continue
    case "$d" in *monitor-*) t=$out/test-classes;; *) t=$out/classes;; esac
    unzip -q -o "$d/classes.jar" -d $t
  done
  rm -rf $out/classes/META-INF $out/test-classes/META-INF
  (cd $out/classes && jar cf ../androidx.jar .) && (cd $out/test-classes && jar cf ../androidx-test.jar .)
  touch $out/.done
fi
gen=target/generated-sources/r
rm -rf $gen && mkdir -p $gen
res=() pkgs=()
for d in $out/aar/*/; do
  case "$d" in *monitor-*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}:com.exokavan.music.elementalmusicx:elementx.test.musicplayer")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen --extra-packages "$extra" -F target/resources.ap_
