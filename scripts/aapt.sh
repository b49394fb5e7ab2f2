#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go onto the
# class path (target/classes, or target/test-classes for test AARs), their res/ dirs join one aapt run
# that builds target/resources.ap_ (loaded by Robolectric) and the R classes of the app and of each library.
set -euo pipefail
target="${1:-target}"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=(com.ixvevo.brand com.syberex.pdfviewer)
for scope in main test; do
  [ -d "$target/aars-$scope" ] || continue
  for aar in "$target/aars-$scope"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" || [ $? -eq 11 ]; fi
    done
    [ "$scope" = main ] || continue
    # android:lStar (API 31) is unknown to this aapt: declare it as a plain attribute of that name, so the
    # R field the library code reads (ColorStateListItem_android_lStar) is still generated.
    [ -f "$dir/res/values/values.xml" ] && sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$dir/res/values/values.xml"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# The R classes are compiled here, so the first commit's own R.java copies can stay out of the main compile.
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 javac -nowarn --release 17 -encoding UTF-8 -d "$target/classes"
