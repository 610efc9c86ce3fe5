#!/usr/bin/env bash
# Unzips each AAR that maven-dependency-plugin copied to <target>/aar: the whole AAR into
# <target>/aars/<artifactId> (its res/ is read by aapt) and its classes.jar into <target>/classes.
# Debian's aapt v1 refuses three things in these AARs; the unpacked copies are rewritten:
# <id name="x"/> in values, format= on <attr name="android:..."> in declare-styleable, and
# forward "@id/ references in layouts.
set -euo pipefail
target=$1
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  name=${name%-*}
  dir="$target/aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
done
