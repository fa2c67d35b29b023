#!/bin/sh
# Unpacks the AARs of the build's class path, puts their classes.jar (and libs/*.jar) into one folder
# for the compile and test class paths, and packages the project's manifest, res and assets with each
# AAR's res through Debian's aapt: R classes for every package, and the resources Robolectric reads.
# Usage: android-resources.sh <file holding the Maven class path> <project folder>
set -e
cp_file=$1
base=$2
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
aar_dir=$target/aar
classes=$target/aar-classes
gen=$target/generated-sources/r
mkdir -p "$aar_dir" "$classes" "$gen" "$target/test-classes/com/android/tools"

res_args=""
packages=""
for entry in $(tr ':' ' ' < "$cp_file"); do
  case "$entry" in *.aar) ;; *) continue ;; esac
  name=$(basename "$entry" .aar)
  dir=$aar_dir/$name
  if [ ! -d "$dir" ] || [ "$entry" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$entry" -d "$dir"
    # aapt 1 reads ids only in the form <item type="id" name="x"/>.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
  fi
done

# The library manifest's ${applicationId} is the package, as the host's manifest merger makes it.
manifest_package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
sed "s/\${applicationId}/$manifest_package/g" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages $packages} \
  -M "$target/AndroidManifest.xml" -S "$base/src/main/res" $res_args $assets \
  -I "$framework" -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$target/AndroidManifest.xml
android_custom_package=$manifest_package
EOF
