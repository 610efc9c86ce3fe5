#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt v1 over the app's res and every unpacked AAR's
# res (in tools/aars.txt's order, dependents first), writing R.java for the app and each library
# package and the compiled resources (.ap_) that Robolectric loads.
# Usage: aapt.sh <src/main> <unpacked AARs dir> <R dir> <resources.ap_>
set -euo pipefail
main=$1 aars=$2 rdir=$3 apk=$4
args=() pkgs=()
while read -r name; do
  dir="$aars/$name"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done < "$(dirname "$0")/aars.txt"
rm -rf "$rdir"
mkdir -p "$rdir" "$(dirname "$apk")"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" --extra-packages "$extra" -F "$apk"
