#!/usr/bin/env bash
# Run by Maven in generate-sources, with target/ as $1: unpacks the classes of every AAR that
# target/aar holds into target/classes, and builds the app's resources with Debian's aapt into
# target/resources.ap_, writing the R classes that the libraries need (AndroidX, React Native)
# into target/generated-sources/r. The first commit's R.java files stay the app's own R classes.
set -euo pipefail
target=$1
project=$(dirname "$(readlink -f "$0")")
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"

resources=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor androidx.core's android:lStar. React Native's few
    # AppCompat themes get the framework's and lose AppCompat's attributes and drawables, as
    # AppCompat is not here; React Native's code needs its R classes.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' \
      -e 's#parent="\(@style/\)\?Theme\.AppCompat\.#parent="@android:style/Theme.Material.#' \
      -e '/name="windowActionBar"/d' -e '/@drawable\/abc_/d' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay \
  -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --custom-package "${packages[0]}" --extra-packages "$extra" \
  -F "$target/resources.ap_"
