#!/bin/bash
# Run by Maven in generate-sources, after dependency:copy-dependencies has put the AARs in
# target/aar/<scope>/: unpacks their classes (test scope into target/test-classes, the rest into
# target/classes) and links src/main/res with the AARs' res/ by aapt into target/resources.ap_
# and the R classes in target/generated-sources/r.
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  x=$t/aar-x/$scope/$(basename "$aar" .aar)
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$scope" != test ]; then
    [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
