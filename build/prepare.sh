#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{compile,test}:
# classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes),
# then runs aapt to write R.java into $1 and the resource package to $2.
set -euo pipefail
r_dir=$1
res_apk=$2
t=target
rm -rf "$t/aar/x" "$r_dir"
mkdir -p "$t/aar/x" "$r_dir" "$t/classes" "$t/test-classes"

res_args=()
packages=()
unpack() { # $1 = aar, $2 = classes dir
  local name d j
  name=$(basename "$1" .aar)
  d=$t/aar/x/$name
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  true
}

for aar in "$t"/aar/compile/*.aar; do
  unpack "$aar" "$t/classes"
  d=$t/aar/x/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/aar/test/*.aar; do
  [ -e "$t/aar/compile/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r_dir" -F "$res_apk" -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"}
