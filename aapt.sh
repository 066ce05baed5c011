#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes) and compiles the resources with aapt:
# R.java for the app and for every library package, and target/app.ap_ for Robolectric.
set -e
S=""; P="com.mukesh.countrypicker"
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $S \
  --extra-packages $P -J target/generated-sources/r -F target/app.ap_
